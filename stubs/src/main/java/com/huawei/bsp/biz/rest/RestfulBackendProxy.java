/*
 * Stand-in for the platform's RestfulBackendProxy: names the REST backend, here the base URL in
 * the report.rest.base.url system property (default http://localhost:8080).
 */
package com.huawei.bsp.biz.rest;

public final class RestfulBackendProxy {

    private final String baseUrl;

    private RestfulBackendProxy(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static RestfulBackendProxy getRestful() {
        return new RestfulBackendProxy(System.getProperty("report.rest.base.url", "http://localhost:8080"));
    }

    String getBaseUrl() {
        return baseUrl;
    }
}
