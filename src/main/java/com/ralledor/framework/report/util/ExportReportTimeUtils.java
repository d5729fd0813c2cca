/*
 * Formats a long time value as a "yyyy/MM/dd HH:mm:ss ZZZ" string in the JVM's default zone, using
 * TimeConvertUtils.
 */
package com.ralledor.framework.report.util;

import com.huawei.baize.base.time.TimeConvertUtils;

import java.time.ZoneId;

public class ExportReportTimeUtils {

    public static String getReportDataTime(final long time) {
        return Long.toString(time).isEmpty() ? "--" : TimeConvertUtils
                .longToZonedDateTimeString(time, "yyyy/MM/dd HH:mm:ss ZZZ", ZoneId.systemDefault());
    }
}
