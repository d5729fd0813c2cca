/*
 * Converts report cell values for export using three per-id maps: a source unit string of the form
 * "type::unit", a precision, and an optional export unit. formatDataUnit is the entry point. With
 * no unit string it only rounds numbers; otherwise the type before "::" selects integer
 * truncation, date formatting, conversion along a chain of DataUnit rates, or plain rounding. The
 * id maps are instance state that callers fill through the setters before formatting. The
 * default-unit map and PRECISION are static and shared, and setDefaultUnitMap changes that shared
 * map for every instance.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.DataFormatExport;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.ExportReportConfigManager;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

public class DataUnitForExport {


    /**
     * Types whose values are truncated to an int; this check runs before any configMap lookup, so
     * these types need no config entry.
     */
    static final List<String> UNIT_INTEGER_LIST = new ArrayList<String>();
    /**
     * Date types, reached only when configMap also has a non-empty entry for the type.
     */
    static final List<String> UNIT_DATE_LIST = new ArrayList<String>();


    private static final String UNIT_TYPE_DATETIME_KEY = "DateTime";
    private static final String UNIT_TYPE_DATETIMENEW_KEY = "DateTimeNew";
    private static final String UNIT_TYPE_SECONDDATETIME_KEY = "SecondDateTime";

    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(ExportReportConfigManager.class);

    private static final String UNIT_DATA_NUMBER_KEY = "Number";
    private static final String UNIT_DATA_TIME_KEY = "Time";
    private static final String UNIT_DATA_SECOND_KEY = "Second";

    private static final String UNIT_TYPE_SPLIT = "::";
    private static final String UNIT_DOUBLE_SPLIT = "\\.";

    private static final Double DOUBLE_DATA_0_0 = 0.0;
    private static final Double DOUBLE_DATA_1_0 = 1.0;

    /**
     * A digits-only value longer than this is returned as given instead of being wrapped in a
     * BigDecimal.
     */
    private static final int MAX_STR_LEN = 19;

    /**
     * A unit string must split on "::" into at least a type and a unit; otherwise formatDataUnit
     * returns the raw value.
     */
    private static final int MIN_UNIT_LEN = 2;
    /**
     * Date values in milliseconds below this bound are exported as "--".
     */
    private static final long MIN_YEAR_MILLIS = 631152000000L;

    private static final int DOUBLE_LEN_2 = 2;

    /**
     * Precision used when idPrecisionMap has no entry for an id; the static block below may
     * overwrite it once, at class load.
     */
    private static Integer PRECISION = 2;

    static {
        // Runs at class load. A property that is not an integer makes Integer.valueOf throw, which
        // makes initialisation of the class fail.
        String property = ExportReportConfigManager.getInstance().getProperty("Report_Export_Data_Precision");
        if (!StringUtils.isEmpty(property)) {
            PRECISION = Integer.valueOf(property);
        }
    }

    static {
        UNIT_INTEGER_LIST.add(UNIT_DATA_NUMBER_KEY);
        UNIT_INTEGER_LIST.add(UNIT_DATA_TIME_KEY);
        UNIT_INTEGER_LIST.add(UNIT_DATA_SECOND_KEY);
    }

    /**
     * Its key set decides which types go through unit conversion in formatDataUnit. Each value is
     * the export unit used when an id has no export unit of its own.
     */
    private static final Map<String, String> UNIT_DEFAULT_UNIT_MAP = new HashMap<String, String>();

    static {
        UNIT_DEFAULT_UNIT_MAP.put("Bandwidth", "MB/s");
        UNIT_DEFAULT_UNIT_MAP.put("Bandwidth_bits", "Mb/s");
        UNIT_DEFAULT_UNIT_MAP.put("newestBandwidth_bits", "Mbit/s");
        UNIT_DEFAULT_UNIT_MAP.put("Bytes", "MB");
        UNIT_DEFAULT_UNIT_MAP.put("Bits", "Mb");
    }

    static {
        UNIT_DATE_LIST.add(UNIT_TYPE_DATETIME_KEY);
        UNIT_DATE_LIST.add(UNIT_TYPE_DATETIMENEW_KEY);
        UNIT_DATE_LIST.add(UNIT_TYPE_SECONDDATETIME_KEY);
    }

    /**
     * Per-id digit count. A value of -1 leaves the value untouched, but only in the branch with no
     * unit string.
     */
    private Map<String, Integer> idPrecisionMap = new HashMap<String, Integer>();

    /**
     * Per-id export unit in "type::unit" form; only the part after "::" is used.
     */
    private Map<String, String> idExportUnitMap = new HashMap<String, String>();

    /**
     * Per-id source unit in "type::unit" form; the type picks the formatting path.
     */
    private Map<String, String> idUnitMap = new HashMap<String, String>();

    private TimeFormatUtil timeUtil;

    /**
     * If TimeUtil fails, timeUtil stays null and dates fall back to formatDefault.
     */
    public DataUnitForExport() {
        try {
            timeUtil = TimeUtil.getFormatTimeUtil();
        } catch (ServiceException e) {
            LOGGER.error("get time format util error");
        }
    }

    /**
     * Returns the shared static map itself, so changes made by the caller affect all instances.
     */
    public Map<String, String> getDefaultUnitMap() {
        return UNIT_DEFAULT_UNIT_MAP;
    }

    /**
     * For each type, the first DataUnit in the map's iteration order that is flagged as the
     * default export unit becomes that type's default. A type not yet in the map is added, which
     * sends it into the conversion branch of formatDataUnit.
     */
    public void setDefaultUnitMap(Map<String, Map<String, DataUnit>> configMap) {
        if (configMap == null || configMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Map<String, DataUnit>> tmpUnitMap : configMap.entrySet()) {
            for (Map.Entry<String, DataUnit> entry : tmpUnitMap.getValue().entrySet()) {
                if (entry.getValue().isDefaultExportUnit()) {
                    UNIT_DEFAULT_UNIT_MAP.put(tmpUnitMap.getKey(), entry.getKey());
                    break;
                }
            }
        }

    }

    
    /**
     * Example with no unit and precision 2: "3.14159" becomes BigDecimal 3.14 and "42" becomes
     * BigDecimal 42. "1E5" fails isNumeric and is returned unchanged.
     */
    public Object formatDataUnit(String id, Object value, Map<String, Map<String, DataUnit>> configMap) {

        String unitStr = idUnitMap.get(id);
        Integer precision = idPrecisionMap.get(id) == null ? PRECISION : idPrecisionMap.get(id);

        boolean isUnitStrEmpty = unitStr == null || unitStr.isEmpty();
        if (isUnitStrEmpty) {
            if (precision == -1) {
                return value;
            }
            if (!isNumeric(value.toString())) {
                return value;
            }
            if (value.toString().contains(".")) {
                return formatDataScience(value, precision);
            }

            if (value.toString().length() > MAX_STR_LEN) {
                return value;
            }

            // Integers keep their exact digits; no rounding is applied.
            return new BigDecimal(value.toString());
        }

        // 对不同格式的数据进行相应的处理
        String[] unitType = unitStr.split(UNIT_TYPE_SPLIT);
        if (unitType.length < MIN_UNIT_LEN) {
            return value;
        }
        String type = unitType[0];

        // 这种整型类别的显示
        if (UNIT_INTEGER_LIST.contains(type)) {
            return formatDataInteger(value);
        }

        // 对于类型不存在，直接返回value
        Map<String, DataUnit> curUnitMap = configMap.get(type);
        // Checked before the date and default-unit tests, so both of those paths need a non-empty
        // config entry for the type.
        boolean isCurUnitMapEmpty = curUnitMap == null || curUnitMap.isEmpty();
        if (isCurUnitMapEmpty) {
            return value;
        }

        // 这种日期类别的显示
        if (UNIT_DATE_LIST.contains(type)) {
            return formatDataDate(id, value, configMap);
        }

        // 这种默认单位类别的显示
        if (UNIT_DEFAULT_UNIT_MAP.containsKey(type)) {
            return handleDefaultDataUnit(id, type, value, precision, curUnitMap);
        }

        // 其余数值按精度格式化显示
        return formatDataScience(value, precision);
    }

    /**
     * The source unit comes from idUnitMap. The target unit comes from idExportUnitMap, or else
     * from the type's default. Example: "Bandwidth::KB/s" with no export unit converts to "MB/s".
     */
    private Object handleDefaultDataUnit(String id, String type, Object value, Integer precision,
                                         Map<String, DataUnit> curUnitMap) {
        // 先获取默认导出单位
        String desUnitStr = idExportUnitMap.get(id);
        String[] unitType = idUnitMap.get(id).split(UNIT_TYPE_SPLIT);
        String desUnit;
        if (desUnitStr == null || desUnitStr.isEmpty()) {
            // 导出配置里允许留空，如果是空，使用默认的导出单位
            desUnit = UNIT_DEFAULT_UNIT_MAP.get(type);
        } else {
            String[] desUnitType = desUnitStr.split(UNIT_TYPE_SPLIT);
            desUnit = desUnitType[1];
        }
        DataFormatExport dataFormatExport = new DataFormatExport();
        dataFormatExport.setType(type);
        dataFormatExport.setUnit(unitType[1]);
        dataFormatExport.setValue(value);
        dataFormatExport.setPrecision(precision);
        dataFormatExport.setDesUnit(desUnit);
        // Unlike isNumeric, isNumber accepts scientific notation. A non-numeric value is returned
        // without conversion.
        if (isNumber(value.toString())) {
            return formatDataScience(formatDataDefaultUnitConvert(dataFormatExport, curUnitMap), precision);
        }
        return value;
    }

    /**
     * Truncates toward zero: "2.9" gives 2 and "-2.9" gives -2. Values beyond the int range
     * saturate at the int limits.
     */
    private Object formatDataInteger(Object value) {
        try {
            // 对于 0E-10这样的是值，转换成 0，而不是原始输出 0E-10
            return Double.valueOf(value.toString()).intValue();

        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Parses the value, rounds it with formatDoubleData, and wraps the string in a BigDecimal.
     * "NaN" parses as a Double but fails in BigDecimal, so it is caught and returned as given.
     */
    private Object formatDataScience(Object value, Integer precision) {
        try {
            Double dValue = Double.valueOf(value.toString());

            return new BigDecimal(formatDoubleData(dValue, precision));

        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Tries source to target first and divides by the rate; otherwise tries target to source and
     * multiplies. Example: a DataUnit for KB/s with unit MB/s and rate 1024 turns 2048 into 2. If
     * neither direction works, the raw value is kept and the export unit is reset to the source
     * unit. formatDataScience rounds the result once more.
     */
    private Object formatDataDefaultUnitConvert(DataFormatExport dataFormatExport,
                                                Map<String, DataUnit> curUnitMap) {
        Double dValue = Double.valueOf(dataFormatExport.getValue().toString());

        // 先尝试原始单位到导出单位
        Double convertRate = getRateFrom2Unit(dataFormatExport.getUnit(), dataFormatExport.getDesUnit(),
                DOUBLE_DATA_1_0, curUnitMap);
        // A rate of 0.0 means no path was found, so a chain whose rates multiply to exactly 0.0 is
        // treated as unconvertible.
        if (!DOUBLE_DATA_0_0.equals(convertRate)) {
            String desValue = formatDoubleData(dValue / convertRate, dataFormatExport.getPrecision());
            dataFormatExport.setDesValue(Double.valueOf(desValue));
        } else {
            // 原始单位不能转到导出单位，尝试导出单位到原始单位
            convertRate = getRateFrom2Unit(dataFormatExport.getDesUnit(), dataFormatExport.getUnit(),
                    DOUBLE_DATA_1_0, curUnitMap);

            // 两个方向都无法换算，那么导出原始数据
            if (!DOUBLE_DATA_0_0.equals(convertRate)) {
                String desValue = formatDoubleData(dValue * convertRate, dataFormatExport.getPrecision());
                dataFormatExport.setDesValue(Double.valueOf(desValue));
            } else {
                dataFormatExport.setDesValue(dValue);
                // 此时value为原始数据，导出单位使用原始单位
                dataFormatExport.setDesUnit(dataFormatExport.getUnit());
            }
        }

        // 正常导出数据
        return dataFormatExport.getDesValue();
    }

    /**
     * Follows each DataUnit's next-unit link and multiplies the rates until endUnit is reached;
     * returns 0.0 when the chain ends first. Chains must not loop: a loop that never reaches
     * endUnit recurses until the stack overflows.
     */
    private Double getRateFrom2Unit(String startUnit, String endUnit, Double rate,
                                    Map<String, DataUnit> curUnitMap) {
        if (startUnit.equals(endUnit)) {
            return rate;
        }
        if (curUnitMap != null && curUnitMap.get(startUnit) != null
                && curUnitMap.get(startUnit).getUnit() != null) {
            Double nextRate = rate * curUnitMap.get(startUnit).getRate();
            String nextStartUnit = curUnitMap.get(startUnit).getUnit();
            return getRateFrom2Unit(nextStartUnit, endUnit, nextRate, curUnitMap);
        } else {
            return DOUBLE_DATA_0_0;
        }
    }

    /**
     * True if a chain exists in either direction, using the same test as
     * formatDataDefaultUnitConvert.
     */
    public boolean checkExportUnit(String startUnit, String endUnit, Double rate,
                                   Map<String, DataUnit> curUnitMap) {
        Double result = getRateFrom2Unit(startUnit, endUnit, DOUBLE_DATA_1_0, curUnitMap);
        if (DOUBLE_DATA_0_0.equals(result)) {
            result = getRateFrom2Unit(endUnit, startUnit, DOUBLE_DATA_1_0, curUnitMap);
            return !DOUBLE_DATA_0_0.equals(result);
        } else {
            return true;
        }
    }

    /**
     * Example: 1.5 with precision 3 gives "1.500". With precision 0, 2.5 becomes "3", because the
     * formatter rounds half up.
     */
    private String formatDoubleData(Double value, Integer precision) {
        String tmpData = getDataFromScienceNotation(getPrecision(value, precision));
        return addOrDeleteZero(tmpData, precision);
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator, which BigDecimal parsing and the split in
     * addOrDeleteZero both rely on.
     */
    private String getPrecision(Double value, Integer precision) {
        return String.format(Locale.ROOT, "%." + precision + "f", value);

    }

    private String getDataFromScienceNotation(String value) {
        BigDecimal bdValue = new BigDecimal(value);
        return bdValue.toPlainString();
    }

    /**
     * Pads the fraction with zeros up to precision digits and strips it when precision is 0.
     * Strings without a '.' are returned unchanged.
     */
    private String addOrDeleteZero(String tmpData, Integer precision) {
        String[] doubleData = tmpData.split(UNIT_DOUBLE_SPLIT);
        if (doubleData.length != DOUBLE_LEN_2 || precision == 1) {
            return tmpData;
        } else {
            if (precision == 0) {
                return doubleData[0];
            } else {
                int zeroSize = precision - doubleData[1].length();
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append(tmpData);
                for (int i = 0; i < zeroSize; i++) {
                    strBuffer.append("0");
                }
                return strBuffer.toString();
            }
        }
    }

    
    /**
     * The value passes through Double and BigDecimal, so "1.6E12" becomes 1600000000000. A value
     * with a fractional part makes Long.valueOf throw, and the result is "--".
     */
    private String formatDataDate(String id, Object value, Map<String, Map<String, DataUnit>> configMap) {
        Long tmpTime = null;
        BigDecimal bd = null;
        int sec2ms = 1000;
        try {
            bd = new BigDecimal(Double.valueOf(value.toString()));
            tmpTime = Long.valueOf(bd.toString());
            // E9后缀的指标值为秒级时间，转换为毫秒
            if (value.toString().endsWith("E9")) {
                tmpTime = tmpTime * sec2ms;
            }

            if (tmpTime < MIN_YEAR_MILLIS) {
                return "--";
            }
        } catch (NumberFormatException e) {
            return "--";
        }
        if (timeUtil != null) {
            return timeUtil.formatUTC(tmpTime);
        }
        LOGGER.error("get time format error");
        // timeUtil初始化获取不到会使用默认的格式
        return formatDefault(id, configMap, tmpTime);

    }

    /**
     * Safe to split here, because formatDataUnit has already checked that the unit string has a
     * type and a unit. The unit names a DataUnit whose getUnit value is used as the date pattern.
     * The SimpleDateFormat uses the default time zone and locale, and a new one is made on each
     * call.
     */
    private String formatDefault(String id, Map<String, Map<String, DataUnit>> configMap, Long tmpTime) {
        String unitStr = idUnitMap.get(id);
        // 对不同格式的数据进行相应的处理
        String[] unitType = unitStr.split(UNIT_TYPE_SPLIT);
        String type = unitType[0];
        String unit = unitType[1];

        // 默认格式
        String dateFormat = "yyyy-MM-dd HH:mm:ss ZZZ";
        Map<String, DataUnit> dateTimeMap = configMap.get(type);
        if (null != dateTimeMap && null != dateTimeMap.get(unit)) {
            dateFormat = dateTimeMap.get(unit).getUnit();
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date(tmpTime));

    }

    /**
     * Accepts an optional sign, optional digits, an optional point and at least one trailing
     * digit: ".5" passes, while "5." and "1e3" fail.
     */
    private boolean isNumeric(String str) {
        // 浮点数、整数数值型判断
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*\\.?[0-9]+$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Adds mantissa-exponent forms such as "1.5E-3" or "-2e10" to the isNumeric form; null or ""
     * gives false.
     */
    private boolean isNumber(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        // 浮点数、整数数值型判断
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*\\.?[0-9]+$");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        }
        // 科学计数法判断
        Pattern scientificPattern = Pattern.compile("^((-?\\d+\\.?\\d*)[Ee]{1}([\\+-]?\\d+))$");
        Matcher matcher = scientificPattern.matcher(str);
        return matcher.matches();
    }

    /**
     * The getters return the live maps, so callers may fill them in place; the setters replace
     * them whole.
     */
    public Map<String, Integer> getIdPrecisionMap() {
        return idPrecisionMap;
    }

    public Map<String, String> getIdExportUnitMap() {
        return idExportUnitMap;
    }

    public Map<String, String> getIdUnitMap() {
        return idUnitMap;
    }

    public TimeFormatUtil getTimeUtil() {
        return timeUtil;
    }

    public void setIdPrecisionMap(Map<String, Integer> idPrecisionMap) {
        this.idPrecisionMap = idPrecisionMap;
    }

    public void setIdExportUnitMap(Map<String, String> idExportUnitMap) {
        this.idExportUnitMap = idExportUnitMap;
    }

    public void setIdUnitMap(Map<String, String> idUnitMap) {
        this.idUnitMap = idUnitMap;
    }

    public void setTimeUtil(TimeFormatUtil timeUtil) {
        this.timeUtil = timeUtil;
    }
}
