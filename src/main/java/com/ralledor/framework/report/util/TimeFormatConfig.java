/*
 * Builds date-time display settings from a map of cookie values: the pattern, locale, time zone
 * and the time-zone and DST display flags. fromMap walks the cookie entries and URL-decodes each
 * value. Recognised keys feed local variables and a Builder, which are applied at the end. A
 * decoding failure, an unknown time mode, a missing client time zone or a malformed format makes
 * it fall back to the default configuration. The Builder writes straight into one instance made
 * through the private constructor.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class TimeFormatConfig {
    private static final OssLog LOGGER = OssLogFactory.getLogger(TimeFormatConfig.class);

    private static final String FORMAT_SPLIET = " ";

    //Default time language
    private static final String DEFAULT_TIME_LANG = "en_US";

    private static final String AA_FLAG = "aa";

    private static final String ZZ_FLAG = "ZZ";

    private static final String COOKIE_TIMEMODE = "timemode";

    private static final String COOKIE_FORMAT = "format";

    private static final String COOKIE_A_LANG = "user_time_a_lang";

    private static final String COOKIE_SHOW_DST = "user_time_show_dst";

    private static final String COOKIE_DST_OFFSET = "dstOffset";

    private static final String COOKIE_TIMEZONE = "timezone";

    private static final String TIMEMODE_CLIENT = "client";

    private static final String TIMEMODE_SERVER = "server";

    //Minimum number of parts in a format value
    private static final int FORMATCONFIGS_LENGTH = 2;

    //Number constant
    private static final int LEN_2 = 2;

    /**
     * These initial values apply whenever no builder call sets the field: no zone shown, DST and
     * DST offset shown, pattern yyyy-MM-dd HH:mm:ss, and the JVM default locale and time zone.
     */
    private boolean showTimeZone;

    private boolean showDST = true;

    private boolean showDstOffset = true;

    private String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";

    private Locale locale = Locale.getDefault();

    private TimeZone timeZone = TimeZone.getDefault();

    private TimeFormatConfig() {

    }

    /**
     * build default format, "yyyy-MM-dd HH:mm:ss" without time zone
     */
    private static TimeFormatConfig timeFormatConfigDefault() {
        // No dateTimeFormat is set here, so the field default yyyy-MM-dd HH:mm:ss applies and
        // showTimeZone stays false.
        Builder configBuilder = new Builder();
        return configBuilder.showDST(true).showTimeZone(false).locale(Locale.getDefault()).timeZone(TimeZone.getDefault()).showDstOffset(true).build();
    }

    public static TimeFormatConfig fromMap(Map<String, String> cookieMap) throws ServiceException {
        TimeZone timeZone = TimeZone.getDefault();
        boolean isShowDST = true;
        boolean isShowDstOffset = true;
        String userTimeLang = DEFAULT_TIME_LANG;
        Builder configBuilder = new Builder();
        // Entries are handled in the map's iteration order. A bad format value returns the default
        // at once and discards everything gathered so far. Keys other than the five handled ones
        // are only logged, including timezone, which is read only through timemode.
        for (Map.Entry<String, String> key : cookieMap.entrySet()) {
            String value = key.getValue();

            try {
                value = URLDecoder.decode(value, "UTF-8");
                if (COOKIE_TIMEMODE.equals(key.getKey())) {
                    timeZone = getTimeZoneValue(key, cookieMap, value, timeZone);
                } else if (COOKIE_FORMAT.equals(key.getKey()) && !buildTimeFormatAndTimeZone(value, configBuilder)) {
                    return timeFormatConfigDefault();
                } else if (COOKIE_A_LANG.equals(key.getKey())) {
                    userTimeLang = value;
                } else if (COOKIE_SHOW_DST.equals(key.getKey())) {
                    // Only the exact value 0 turns the flag off; any other value leaves it on.
                    isShowDST = !"0".equals(value);
                } else if (COOKIE_DST_OFFSET.equals(key.getKey())) {
                    isShowDstOffset = !"0".equals(value);
                } else {
                    LOGGER.warn("the field is not use {}", key.getKey());
                }
            } catch (ServiceException | UnsupportedEncodingException e) {
                LOGGER.error("Parsing Cookie Value Exceptions{}", e.getMessage());
                return timeFormatConfigDefault();
            }
        }
        // Any language value other than en_US selects Simplified Chinese; with no language cookie,
        // the default en_US gives English.
        Locale locale = DEFAULT_TIME_LANG.equals(userTimeLang) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        return configBuilder.showDST(isShowDST).locale(locale).timeZone(timeZone).showDstOffset(isShowDstOffset).build();
    }

    private static boolean buildTimeFormatAndTimeZone(String value, Builder configBuilder) {
        // The value is split on single spaces: the first part is the date pattern, the second the
        // time pattern, and any extra parts are only flags. For example, yyyy/MM/dd hh:mm:ss aa ZZ
        // gives four parts. The last part is ZZ, so the zone is shown, and the third part is aa,
        // so the pattern becomes yyyy/MM/dd hh:mm:ss aa.
        String[] formatConfigs = value.split(FORMAT_SPLIET);
        // Fewer than two parts, such as a date with no time, is rejected, which makes fromMap fall
        // back to the default.
        if (formatConfigs.length < FORMATCONFIGS_LENGTH) {
            LOGGER.error("Illegal format:{}", value);
            return false;
        }
        // parser date format
        String dateFormat = formatConfigs[0];
        String timeFormat = formatConfigs[1];
        //Whether to display time zone
        boolean isShowTimeZone = false;
        // Only the last part is checked for ZZ and only the third for aa; any other extra parts
        // are dropped.
        if (formatConfigs.length > FORMATCONFIGS_LENGTH) {
            int len = formatConfigs.length - 1;
            if (ZZ_FLAG.equals(formatConfigs[len])) {
                isShowTimeZone = true;
            }
            if (AA_FLAG.equals(formatConfigs[LEN_2])) {
                timeFormat = timeFormat + " " + AA_FLAG; // NOSONAR
            }
        }
        String dateTimeFormat =
            dateFormat + FORMAT_SPLIET + timeFormat;
        configBuilder.dateTimeFormat(dateTimeFormat).showTimeZone(isShowTimeZone);
        return true;
    }

    private static TimeZone getTimeZoneValue(Map.Entry<String, String> key, Map<String, String> mapCookie,
        String value, TimeZone timeZone) throws ServiceException, UnsupportedEncodingException {
        // The entry's undecoded value is compared here. A value of client reads the zone id from
        // the separate timezone cookie, which must be present; TimeZone.getTimeZone gives GMT for
        // an unrecognised id. A value of server keeps the current zone, and anything else throws,
        // which fromMap turns into the default config.
        if (TIMEMODE_CLIENT.equals(key.getValue())) {
            if (mapCookie.get(COOKIE_TIMEZONE) == null) {
                LOGGER.error("Timezone not exist");
                throw new ServiceException("Timezone not exist");
            }
            return TimeZone.getTimeZone(URLDecoder.decode(mapCookie.get(COOKIE_TIMEZONE), "UTF-8"));
        } else if (TIMEMODE_SERVER.equals(key.getValue())) {
            return timeZone;
        } else {
            LOGGER.error("Unknow timemode:{}", value);
            throw new ServiceException("Unknow timemode");
        }
    }

    /**
     * to see if the timezone is shown
     */
    public boolean isShowTimeZone() {
        return showTimeZone;
    }

    public boolean isShowDST() {
        return showDST;
    }

    public boolean isShowDstOffset() {
        return showDstOffset;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public Locale getLocale() {
        return locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Each builder owns one config instance, and every setter writes into it. build returns that
     * same object, so later setter calls on the builder also change a config already built.
     */
    public static final class Builder {

        private final TimeFormatConfig config;

        public Builder() {
            config = new TimeFormatConfig();
        }

        public Builder locale(Locale locale) {
            config.locale = locale;
            return this;
        }

        public Builder timeZone(TimeZone tz) {
            config.timeZone = tz;
            return this;
        }

        public Builder showTimeZone(boolean showTimeZone) {
            config.showTimeZone = showTimeZone;
            return this;
        }

        public Builder showDST(boolean showDST) {
            config.showDST = showDST;
            return this;
        }

        public Builder showDstOffset(boolean showDstOffset) {
            config.showDstOffset = showDstOffset;
            return this;
        }

        public Builder dateTimeFormat(String dateTimeFormat) {
            config.dateTimeFormat = dateTimeFormat;
            return this;
        }

        /**
         * build
         */
        public TimeFormatConfig build() {
            return config;
        }
    }

}
