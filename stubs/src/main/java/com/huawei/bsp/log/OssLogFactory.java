/*
 * Stand-in for the platform's OssLogFactory: gives loggers that hand on to SLF4J.
 */
package com.huawei.bsp.log;

public final class OssLogFactory {

    private OssLogFactory() {
    }

    public static OssLog getLogger(Class<?> clazz) {
        return new OssLog(clazz);
    }
}
