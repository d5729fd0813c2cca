/*
 * Stand-in for the platform's checked ServiceException; the HTTP status code given with a message
 * is not kept, as no caller reads it back.
 */
package com.huawei.bsp.remoteservice.exception;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, int httpCode) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
