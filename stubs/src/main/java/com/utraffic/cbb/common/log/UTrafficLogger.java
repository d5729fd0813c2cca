/*
 * Stand-in for the platform's UTrafficLogger: hands every call on to an SLF4J logger.
 */
package com.utraffic.cbb.common.log;

import org.slf4j.LoggerFactory;

public class UTrafficLogger {

    private final org.slf4j.Logger delegate;

    UTrafficLogger(Class<?> clazz) {
        this.delegate = LoggerFactory.getLogger(clazz);
    }

    public void warn(String format, Object... args) {
        delegate.warn(format, args);
    }

    public void error(String format, Object... args) {
        delegate.error(format, args);
    }
}
