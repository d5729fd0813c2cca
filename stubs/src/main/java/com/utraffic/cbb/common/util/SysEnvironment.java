/*
 * Stand-in for the platform's SysEnvironment: the var path, app root and locale come from JVM
 * system properties (see README), with working defaults.
 */
package com.utraffic.cbb.common.util;

import java.io.File;
import java.util.Locale;

public final class SysEnvironment {

    private SysEnvironment() {
    }

    public static String getVarPath() {
        return System.getProperty("report.var.path",
            System.getProperty("java.io.tmpdir") + File.separator + "report" + File.separator + "var");
    }

    public static String getAppRoot() {
        return System.getProperty("report.app.root", new File("src/main/approot").getAbsolutePath());
    }

    public static Locale getLocale() {
        return Locale.forLanguageTag(System.getProperty("report.locale", "en-US"));
    }
}
