/*
 * Enumerates the report time periods, each carrying a flag, a label, a length in seconds held both
 * as long and as int, a history point count and a short name. getPeriod and isSupport both scan
 * values() in declaration order and compare the given flag exactly. getPeriod falls back to
 * Minute_15 when nothing matches, while isSupport reports the miss. A caller can therefore test a
 * flag with isSupport before resolving it.
 */
package com.ralledor.framework.report.model;

public enum Period {
    Minute_0("0m", "NoPeriod", 86400L, 288, 0, "0"),
    Second_1("1s", "sec1", 1L, 60, 1, "1s"),
    Second_30("0.5m", "min0.5", 30L, 2880, 30, "30s"),
    Minute_1("1m", "min1", 60L, 60, 60, "1"),
    Minute_5("5m", "min5", 300L, 288, 300, "5"),
    Minute_15("m", "min15", 900L, 96, 900, "15"),
    Minute_30("30m", "min30", 1800L, 48, 1800, "30"),
    Hour("h", "hour", 3600L, 24, 3600, "60"),
    Day("d", "day", 86400L, 30, 86400, "1440"),
    Week("w", "week", 604800L, 4, 604800, "10080"),
    Month("M", "month", 2592000L, 12, 2592000, "43200"),
    Year("y", "year", 31536000L, 4, 31536000, "525600"),
    UserDefine("userDefine", "userDefineRange", 100000000L, 100000000, 100000000, "100000");

    /**
     * 周期标志
     */
    private String periodFlag;

    /**
     * 具体周期名称
     */
    private String label;

    /**
     * 周期时长，以秒为单位
     */
    private long interval;

    /**
     * 历史数据点个数
     */
    private int historyPointNum;

    /**
     * 周期数值，单位是秒
     */
    private int periodValue;

    /**
     * 具体周期简写
     */
    private String periodName;

    private Period(String periodFlag, String label, long interval,
                   int historyPointNum, int periodValue, String periodName) {
        this.periodFlag = periodFlag;
        this.label = label;
        this.interval = interval;
        this.historyPointNum = historyPointNum;
        this.periodValue = periodValue;
        this.periodName = periodName;
    }

    /**
     * 获取周期对象
     */
    public static Period getPeriod(String periodFlag) {
        // The comparison is case-sensitive, so "m" resolves to Minute_15 and "M" to Month. Because
        // equals is called on the constant's flag, a null argument matches nothing instead of
        // throwing.
        for (Period period : Period.values()) {
            if (period.getFlag().equals(periodFlag)) {
                return period;
            }
        }
        // An unknown or null flag yields Minute_15, so the result alone can't tell a fallback from
        // a real "m" request; isSupport makes that distinction.
        return Minute_15;
    }

    /**
     * 校验指定周期是否支持
     */
    public static boolean isSupport(String periodFlag) {
        for (Period period : Period.values()) {
            if (period.getFlag().equals(periodFlag)) {
                return true;
            }
        }
        return false;
    }

    public String getFlag() {
        return periodFlag;
    }


    /**
     * Returns the int periodValue, while getInterval returns the separately stored long interval.
     */
    public int getValue() {
        return periodValue;
    }

    public String getLabel() {
        return label;
    }

    public long getInterval() {
        return interval;
    }

    public int getHistoryPointNum() {
        return historyPointNum;
    }

    public String getPeriodName() {
        return periodName;
    }
}
