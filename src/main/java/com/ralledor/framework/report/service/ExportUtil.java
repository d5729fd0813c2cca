/*
 * Static helpers for report export: regex tests that tell plain or scientific numbers apart from
 * text, a builder that turns name rows into a name-to-id-and-category map, and a lookup that
 * fetches one value from a row map and rewrites its double quotes for CSV or other output. The
 * class holds only constants and cannot be instantiated.
 */
package com.ralledor.framework.report.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 导出工具类
 */
public final class ExportUtil {

    /**
     * Used with matches(), so the whole string must be digits, a dot and digits, optionally led by
     * a minus: "3.14" and "-0.5" pass, while ".5" and "3." do not.
     */
    private static String floatPattern = "\\d+\\.\\d+$|-\\d+\\.\\d+$";
    /**
     * Whole-string match of an optional minus and digits only: "42" and "-7" pass, "+7" does not.
     */
    private static String intPattern = "^\\d+$|-\\d+$";
    /**
     * Mantissa with an optional minus and optional fraction, exactly one E or e, then an
     * optionally signed exponent: "1.5E10", "-2e-3" and "3.E5" all pass.
     */
    private static String sciPattern = "^((-?\\d+\\.?\\d*)[Ee]{1}([+-]?\\d+))$";

    private static final String INDICATORS = "indicators";
    private static final String PROPERTIES = "properties";
    private static final String OCONDITION = "oCondition";

    private static final String ONE_BACKSLACE_ONE_QUOTE = "\\\"";
    private static final String DOUBLE_QUOTE = "\"\"";
    private static final String ONE_QUOTE = "\"";

    private ExportUtil() {
    }

    /**
     * 判断Sring是否是数字（包括整数、科学计数法和小数点）
     */
    public static boolean isNumeric(final String str) {
        // A string is numeric if any of the three patterns matches it in full, so "1e3" counts
        // while "1,000" and "" do not; a null str throws from Pattern.matcher.
        final Pattern patternFloat = Pattern.compile(floatPattern);
        final Pattern patternInt = Pattern.compile(intPattern);
        final Pattern patternScientific = Pattern.compile(sciPattern);
        final Matcher matchFloat = patternFloat.matcher(str);
        final Matcher matchInt = patternInt.matcher(str);
        final Matcher matchScientific = patternScientific.matcher(str);
        return (matchFloat.matches() || matchInt.matches() || matchScientific.matches());
    }

    /**
     * 判断Sring是否是科学计数法
     */
    public static boolean isScienceNumeric(final String str) {
        final Pattern patternScientific = Pattern.compile(sciPattern);
        final Matcher matchScientific = patternScientific.matcher(str);
        return (matchScientific.matches());
    }

    public static Map<String, String> getNameMap(final List<Map<String, String>> allNameMap) {
        final Map<String, String> nameIdMap = new LinkedHashMap<>();
        for (final Map<String, String> map : allNameMap) {
            final String name = map.get("name");
            // Rows without a name are skipped; a repeated name overwrites the earlier value but
            // keeps its first position in the LinkedHashMap.
            if (name == null || name.isEmpty()) {
                continue;
            }
            // Id keys are tried in the order i_id, p_id, g_id, o_id, and only the first non-null
            // one is used, e.g. {name=Load, p_id=5, o_id=9} maps Load to "5:properties"; c_id is
            // stored with no suffix and may be null.
            if (map.get("i_id") != null) {
                nameIdMap.put(name, map.get("i_id") + ":" + INDICATORS);
            } else if (map.get("p_id") != null) {
                nameIdMap.put(name, map.get("p_id") + ":" + PROPERTIES);
            } else if (map.get("g_id") != null) {
                nameIdMap.put(name, map.get("g_id") + ":" + PROPERTIES);
            } else if (map.get("o_id") != null) {
                nameIdMap.put(name, map.get("o_id") + ":" + OCONDITION);
            } else {
                nameIdMap.put(name, map.get("c_id"));
            }
        }
        return nameIdMap;
    }

    public static Object getPropertyIdValue(String id, Map<String, Object> values, final String fileType) {//NOSONAR
        // A missing map, a missing id, null, the empty string and the literal text "null" all
        // render as "--".
        if (values == null || values.isEmpty()) {
            return "--";
        }
        final Object value = values.get(id);
        if (value == null || value.equals("") || "null".equals(value)) {
            return "--";
        }
        String propertyValue = value.toString();
        if ("csv".equals(fileType)) {
            // For csv, when the text holds a backslash-quote pair, each pair becomes two quotes
            // and bare quotes elsewhere stay as they are; otherwise every bare quote is doubled,
            // so a"b becomes a""b.
            if (propertyValue.contains(ONE_BACKSLACE_ONE_QUOTE)) {
                propertyValue = propertyValue.replace(ONE_BACKSLACE_ONE_QUOTE, DOUBLE_QUOTE);
            } else {
                propertyValue = propertyValue.replace(ONE_QUOTE, DOUBLE_QUOTE);
            }
        } else if (propertyValue.contains(ONE_BACKSLACE_ONE_QUOTE)) {
            propertyValue = propertyValue.replace(ONE_BACKSLACE_ONE_QUOTE, ONE_QUOTE);
        }
        return propertyValue;
    }
}
