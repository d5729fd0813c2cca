/*
 * Stand-in for the platform's DefaultEnvUtil: the app root is the one SysEnvironment reads, the
 * language comes from the report.lang system property (default en_US).
 */
package com.huawei.bsp.deploy.util;

import com.utraffic.cbb.common.util.SysEnvironment;

public final class DefaultEnvUtil {

    private DefaultEnvUtil() {
    }

    public static String getAppRoot() {
        return SysEnvironment.getAppRoot();
    }

    public static String getOssLang() {
        return System.getProperty("report.lang", "en_US");
    }
}
