/*
 * Stand-in for the platform's UTrafficLoggerFactory: gives loggers that hand on to SLF4J.
 */
package com.utraffic.cbb.common.log;

public final class UTrafficLoggerFactory {

    private UTrafficLoggerFactory() {
    }

    public static UTrafficLogger getLogger(Class<?> clazz) {
        return new UTrafficLogger(clazz);
    }
}
