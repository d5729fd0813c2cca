/*
 * Stand-in for the platform's logger interface (com.huawei.bsp.log.Logger); OssLog hands every
 * call on to SLF4J.
 */
package com.huawei.bsp.log;

public interface Logger {

    void warn(String format, Object... args);

    void error(String format, Object... args);
}
