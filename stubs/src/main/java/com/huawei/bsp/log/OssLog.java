/*
 * Stand-in for the platform's OssLog: hands every call on to an SLF4J logger.
 */
package com.huawei.bsp.log;

import org.slf4j.LoggerFactory;

public class OssLog implements Logger {

    private final org.slf4j.Logger delegate;

    OssLog(Class<?> clazz) {
        this.delegate = LoggerFactory.getLogger(clazz);
    }

    @Override
    public void warn(String format, Object... args) {
        delegate.warn(format, args);
    }

    @Override
    public void error(String format, Object... args) {
        delegate.error(format, args);
    }
}
