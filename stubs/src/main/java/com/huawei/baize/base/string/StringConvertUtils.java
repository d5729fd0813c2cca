/*
 * Stand-in for the platform's baize StringConvertUtils: joins an array with a separator.
 */
package com.huawei.baize.base.string;

public final class StringConvertUtils {

    private StringConvertUtils() {
    }

    public static String arrayToString(String[] values, String separator) {
        return values == null ? "" : String.join(separator, values);
    }
}
