/*
 * Stand-in for the platform's i18n ResourceUtil: looks the key up in the report bundle shipped
 * with the main code.
 */
package com.huawei.cloudsop.sys.util.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceUtil {

    private static final String BUNDLE = "com.ralledor.framework.report.i18n.cbb_report";

    private ResourceUtil() {
    }

    public static String getMessage(String key, Locale locale) {
        return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
    }
}
