/*
 * Formats UTC millisecond timestamps as local date-time text, using the time zone, locale, pattern
 * and display flags from a TimeFormatConfig built from a string map. The constructor copies those
 * settings into one Calendar and one SimpleDateFormat per instance, and formatUTC reuses and
 * changes both on every call. After the pattern text, formatUTC can append a signed "+HH:MM" zone
 * offset and then a "DST" marker, each preceded by a space.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public final class TimeFormatUtil {
    
    private static final String FORMAT_SPLIET = " ";
    
    private static final int MILLI_SECOND = 1000;
    
    private static final int SECONDS = 60;
    
    private static final int ROUND_CONST = 10;
    
    private static final String DST_FLAG = "DST";
    
    private boolean showTimeZone;
    
    private TimeZone timezone = TimeZone.getDefault();
    
    private SimpleDateFormat formater = null;
    
    private Calendar calendar = null;
    
    private boolean showDST = true;
    
    private boolean showDstOffset = true;
    
    private TimeFormatUtil(TimeFormatConfig config) {
        calendar = Calendar.getInstance(config.getTimeZone(), config.getLocale());
        formater = new SimpleDateFormat(config.getDateTimeFormat(), config.getLocale());
        showDST = config.isShowDST();
        showTimeZone = config.isShowTimeZone();
        timezone = config.getTimeZone();
        showDstOffset = config.isShowDstOffset();
    }
    
    public static TimeFormatUtil fromMap(Map<String, String> cookieMap) throws ServiceException {
        return new TimeFormatUtil(TimeFormatConfig.fromMap(cookieMap));
    }

    /**
     * 将UTC时间转化成本地时间，并按配置附加时区偏移和DST标记
     */
    public String formatUTC(long utcTimestamp) {
        Date date = new Date(utcTimestamp);
        formater.setCalendar(calendar);
        // Formatting sets the shared calendar to this date, so the ZONE_OFFSET and DST_OFFSET
        // fields read below describe this timestamp; reading them earlier would give whatever time
        // the calendar last held.
        String formated = formater.format(date);
        // Daylight time is checked against the configured zone; outside daylight time with the
        // zone hidden, the plain pattern text is returned unchanged.
        boolean isDayLite = timezone.inDaylightTime(date);
        if (isDayLite || isShowTimeZone()) {
            StringBuffer buf = new StringBuffer(formated);
            if (isShowTimeZone()) {
                long offset = calendar.get(Calendar.ZONE_OFFSET);
                // With showDstOffset false, a daylight-time timestamp still shows only the
                // standard offset, e.g. +01:00 rather than +02:00.
                if (isDayLite && isShowDstOffset()) {
                    offset += calendar.get(Calendar.DST_OFFSET);
                }
                buf.append(FORMAT_SPLIET).append(getZoneOffset(offset));
            }
            if (isDayLite && isShowDST()) {
                buf.append(FORMAT_SPLIET).append(DST_FLAG);
            }
            formated = buf.toString();
        }
        return formated;
    }
    
    /**
     * Builds a sign followed by zero-padded hours and minutes from a millisecond offset: 19800000
     * ms gives 330 minutes, so 5 hours and 30 minutes, "+05:30"; -18000000 gives "-05:00"; zero
     * gives "+00:00". Leftover seconds are dropped by integer division.
     */
    private String getZoneOffset(long offset) {
        StringBuffer zoneOffSet = new StringBuffer();
        long tempOffset = offset;
        if (offset >= 0) {
            zoneOffSet.append('+');
        } else {
            zoneOffSet.append('-');
            tempOffset = -offset;
        }
        long minutes = (tempOffset / MILLI_SECOND) / SECONDS;
        if (minutes / SECONDS >= ROUND_CONST) {
            zoneOffSet.append(minutes / SECONDS);
        } else {
            zoneOffSet.append('0').append(minutes / SECONDS);
        }
        if (minutes % SECONDS >= ROUND_CONST) {
            zoneOffSet.append(':').append(minutes % SECONDS);
        } else {
            zoneOffSet.append(":0").append(minutes % SECONDS);
        }
        return zoneOffSet.toString();
    }
    
    private boolean isShowTimeZone() {
        return showTimeZone;
    }
    
    private boolean isShowDST() {
        return showDST;
    }
    
    private boolean isShowDstOffset() {
        return showDstOffset;
    }
}
