/*
 * Stand-in for the platform's baize TimeConvertUtils: formats epoch milliseconds in a zone.
 */
package com.huawei.baize.base.time;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class TimeConvertUtils {

    private TimeConvertUtils() {
    }

    public static String longToZonedDateTimeString(long time, String pattern, ZoneId zone) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(time).atZone(zone));
    }
}
