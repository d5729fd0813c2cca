/*
 * Stand-in for the platform's RestfulParametes: the headers and raw body of a REST request.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestfulParametes {

    private final Map<String, String> headers = new LinkedHashMap<>();

    private String rawData;

    public void putHttpContextHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
