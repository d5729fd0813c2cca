/*
 * Stand-in for the platform's HttpContext: holds the servlet request a REST call came with.
 */
package com.huawei.bsp.roa.common;

import javax.servlet.http.HttpServletRequest;

public class HttpContext {

    private final HttpServletRequest request;

    public HttpContext(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getHttpServletRequest() {
        return request;
    }
}
