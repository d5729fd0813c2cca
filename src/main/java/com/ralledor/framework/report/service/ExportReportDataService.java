/*
 * Turns report query results into spreadsheet rows written through a PoiWriter. wirteCsvFiles
 * sends line, bar, pie and table charts to row builders, and writeTopnFiles fills top-N sheets.
 * Each path first derives Export unit maps from the config, clears shared state in doInitData,
 * maps header labels to "id:flag" keys with getIdNameList, and hands the filled idUnitMap to the
 * DataUnitForExport helper. Each value then passes through getIdValue and formatData, which format
 * date units or rescale numbers along DataUnit chains before addRow. The writer must exist before
 * any rows are added.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.util.FileResourceUtil;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.util.DataUnitForExport;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportDataService {
    /**
     * Appended to the name that both entry points return; the writer itself is given the name
     * without it.
     */
    private static final String SUFFIX = ".xls";
    protected static final Logger LOGGER = LoggerFactory.getLogger(ExportReportDataService.class);
    private static final String INDICATORS = "indicators";
    private static final String PROPERTIES = "properties";
    private static final String OCONDITION = "oCondition";
    /**
     * Passed as the sample value to checkExportUnit when getExportDataUnit asks whether a target
     * unit can be used.
     */
    private static final Double DOUBLE_DATA_1_0 = 1D;
    /**
     * Unit strings have the form "Type::unit" and are split on UNIT_TYPE_SPLIT; for this type and
     * for "SecondDateTime", formatData uses the unit part as a date pattern.
     */
    private static final String UNIT_TYPE_DATETIME_KEY = "DateTime";
    private static final String UNIT_TYPE_SPLIT = "::";


    /**
     * Both maps are cleared by doInitData at the start of every export and passed by reference to
     * the helper in setExportUtilInfo; otherwise this class only reads idExportUnitMap, in
     * getExportDataUnit.
     */
    private final Map<String, Integer> idPrecisionMap = new HashMap<>();
    private final Map<String, String> idExportUnitMap = new HashMap<>();

    /**
     * Receives configMap as its default-unit map in doInitData and the id maps in
     * setExportUtilInfo, so it always works on the current export's state.
     */
    private final DataUnitForExport dataUnitForExport = new DataUnitForExport();

    /**
     * Stays null after the one-argument constructor until writeTopnFiles creates it; the chart and
     * table builders call it directly, so they need the three-argument constructor.
     */
    protected PoiWriter csvWriter;
    /**
     * Replaced by the caller's map on every doInitData call; getExportDataUnit reads a type's unit
     * chain from it.
     */
    private Map<String, Map<String, DataUnit>> configMap = new HashMap<>();
    private String fn;

    /**
     * Builds the report name only; no writer or directory is created here.
     */
    public ExportReportDataService(String fileName) {
        // The suffix comes from getReportNameTime, so names made in different milliseconds differ.
        this.fn = fileName + getReportNameTime();
    }

    /**
     * A missing or unusable path surfaces as an IOException from the writer; it is logged and
     * rethrown unchecked, so an instance built here always has a writer.
     */
    public ExportReportDataService(String fileName, String path, String sheetName) {
        try {
            File filepath = new File(path);
            this.fn = fileName + getReportNameTime();
            this.csvWriter = new PoiWriter(fn, filepath, sheetName);
        } catch (IOException e) {
            LOGGER.error("file path is not exist, IOException.");
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Takes the directory holding the var path by cutting at its last separator, then appends a
     * fixed report subdirectory; for example "/opt/app/var" gives
     * "/opt/app/ReportFrameworkWebsite/var/puer_data/report". A var path without a separator makes
     * lastIndexOf return -1 and substring throw.
     */
    private static String getExportPath() {
        String varPath = SysEnvironment.getVarPath();
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);
        return sharePath + File.separator + "ReportFrameworkWebsite" + File.separator + "var" + File.separator + "puer_data" + File.separator + "report";
    }

    /**
     * Reads the chart type and period label from typePeriod; the loop keeps whichever entry it
     * visits last, so the map is read as one type-to-label pair, and an empty map leaves the type
     * empty so no builder runs.
     */
    public String wirteCsvFiles(List<QueryResultDto> datalist, Map<String, String> typePeriod, List<Map<String, String>> namemap, QueryConditionDto querycondition, Map<String, Map<String, DataUnit>> configMap, String filename) {
        String type = "";
        String periodLable = "";
        for (Map.Entry<String, String> entry : typePeriod.entrySet()) {
            type = entry.getKey();
            periodLable = entry.getValue();
        }
        // Every config key starting with "Export" is copied under the key with that prefix
        // removed, so "ExportT" becomes "T"; these maps name the unit each type is exported in,
        // taken as their first key by getDefaultUnit.
        Map<String, Map<String, DataUnit>> convertUnitMap = new HashMap<>();
        for (Map.Entry<String, Map<String, DataUnit>> entry : configMap.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("Export")) {
                Map<String, DataUnit> convertUnitValue = new HashMap<>(entry.getValue());
                String convertUnitKey = key.substring("Export".length());
                convertUnitMap.put(convertUnitKey, convertUnitValue);
            }
        }

        // An unknown type writes nothing, but the name is still returned. Only the table path
        // calls export; line, bar and pie only add rows and leave the write to exportExternel.
        if ("line".equals(type)) {
            setLineRow(datalist, namemap, querycondition, periodLable, configMap, convertUnitMap, filename);
        } else if ("bar".equals(type)) {
            setBarRow(datalist, namemap, querycondition, periodLable, configMap, convertUnitMap);
        } else if ("pie".equals(type)) {
            setPieRow(datalist, namemap, querycondition, periodLable, configMap, convertUnitMap);
        } else if ("table".equals(type)) {
            setTableRow(datalist, namemap, querycondition, periodLable, configMap, convertUnitMap, filename);
        }
        // A failed table write throws; otherwise the name is returned.
        return this.fn + SUFFIX;
    }

    /**
     * Public hook that writes out the rows added by the line, bar and pie builders, which never
     * call export themselves.
     */
    public void exportExternel() {
        export();
    }

    /**
     * Builds one pie row by walking nameMap (header label to "id:flag") in insertion order, so
     * values line up with the headers; flags other than the three known ones add no value.
     */
    private List<Object> getPieValueList(Map<String, String> nameMap, Map<String, Object> indicators, Map<String, Object> properties, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, String> idUnitMap, String defaultValue, Map<String, String> defaultUnits) {

        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // The flag is the text after the last colon and the id is everything before it, so
            // "a:b:properties" gives flag "properties" and id "a:b".
            String flag = value.substring(value.lastIndexOf(':') + 1);
            String id = value.substring(0, value.length() - flag.length() - 1);

            if (INDICATORS.equals(flag)) {
                Object nameValue = getIdValue(id, defaultValue, defaultUnits, indicators, configMap, convertUnitMap, idUnitMap);
                if (nameValue.equals(defaultValue)) {
                    nameValue = getIdValue(id, defaultValue, defaultUnits, indicators, configMap, convertUnitMap, idUnitMap);
                }
                values.add(nameValue);
            } else if (PROPERTIES.equals(flag)) {
                Object nameValue = getIdValue(id, defaultValue, defaultUnits, properties, configMap, convertUnitMap, idUnitMap);
                values.add(nameValue);
            } else if (OCONDITION.equals(flag)) {
                Object nameValue = getIdValue(id, defaultValue, defaultUnits, indicators, configMap, convertUnitMap, idUnitMap);
                //当指标有单位显示为V(单位)结构的时候，getIdValue获取不到，故用key属性做id传入
                if (nameValue.equals(defaultValue)) {
                    nameValue = getIdValue(key, defaultValue, defaultUnits, indicators, configMap, convertUnitMap, idUnitMap);
                }
                values.add(nameValue);
            }
        }
        return values;
    }

    /**
     * Adds one header entry mapping the label plus unit suffix to "id:mark". When both condition
     * lists are null the column is skipped, and a null suffix from a hidden column also skips it.
     * A repeated label replaces the earlier value but keeps its earlier position in the
     * LinkedHashMap.
     */
    private void generateNameIdMap(String id, String mark, Map<String, String> idUnitMap, Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, Map<String, DataUnit>> configMap, List<XCondition> xCondition, List<OCondition> oCondition, String name, Map<String, String> nameIdMap) {
        String dataunit = null;
        if (null == xCondition && null == oCondition) {
            return;
        }
        if (null != xCondition) {
            dataunit = getXDataunit(id, xCondition, idUnitMap, convertUnitMap, configMap);
        } else {
            dataunit = getODataunit(id, oCondition, idUnitMap, convertUnitMap, configMap);
        }
        if (dataunit != null) {

            // For name "Load" and suffix "(MB)" the key is "Load(MB)" and the value
            // "x1:indicators".
            nameIdMap.put(name + dataunit, id + ":" + mark);
        }
    }

    /**
     * Picks the unit a value is exported in. Types the helper does not know keep their original
     * unit, the part after the last "::". Otherwise the helper checks a target taken from
     * idExportUnitMap for this id, or the type's default, and the original unit is kept when that
     * check fails.
     */
    private String getExportDataUnit(String id, String unitStr) {
        String[] unitArr = unitStr.split(UNIT_TYPE_SPLIT);
        String type = unitArr[0];
        String oriUnit = unitArr[unitArr.length - 1];
        if (!dataUnitForExport.getDefaultUnitMap().containsKey(type)) {
            return oriUnit;
        }
        String exportUnitStr = idExportUnitMap.get(id);
        String exportUnit = null;
        if (exportUnitStr == null || exportUnitStr.isEmpty()) {
            exportUnit = dataUnitForExport.getDefaultUnitMap().get(type);
        } else {
            String[] desUnitType = exportUnitStr.split(UNIT_TYPE_SPLIT);
            exportUnit = desUnitType[1];
        }

        boolean checkResult = dataUnitForExport.checkExportUnit(oriUnit, exportUnit, DOUBLE_DATA_1_0, configMap.get(unitArr[0]));
        return checkResult ? exportUnit : oriUnit;
    }

    /**
     * 导出时维度处增加单位显示
     *
     * @param id          维度id
     * @param condition   用户配置X的维度
     * @param idUnitMap   维度id与单位的map
     * @param convertUnitMap        最前单位与显示单位的map
     * @param configMap 单位转换的map
     */
    private String getXDataunit(String id, List<XCondition> condition, Map<String, String> idUnitMap,
                                Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, Map<String, DataUnit>> configMap) {
        String dataunit = "";
        boolean isVisible = true;
        for (XCondition con : condition) {
            // The first condition whose id matches decides the suffix; later duplicates are
            // ignored.
            if (id.equals(con.getId())) {
                dataunit = con.getDataunit();
                isVisible = con.isVisible();
                String defaultUnit = con.getDefaultUnit();

                // getDataunit runs even when a defaultUnit then replaces its result, because it
                // records the id's raw unit in idUnitMap for later value conversion.
                String result = getDataunit(id, dataunit, isVisible, idUnitMap, convertUnitMap, configMap);
                // A defaultUnit replaces the result even when getDataunit returned null for a
                // hidden column, so such a column is still listed.
                if (null != defaultUnit) {
                    result = "(" + defaultUnit + ")";
                }
                return result;
            }
        }
        // No matching condition gives an empty suffix, so the plain name is used and no unit is
        // recorded.
        return "";
    }

    /**
     * 导出时维度处增加单位显示
     *
     * @param id          维度id
     * @param condition   用户配置O的维度
     * @param idUnitMap   维度id与单位的map
     * @param convertUnitMap        最前单位与显示单位的map
     * @param configMap 单位转换的map
     */
    private String getODataunit(String id, List<OCondition> condition, Map<String, String> idUnitMap,
                                Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, Map<String, DataUnit>> configMap) {
        String dataunit = "";
        boolean isVisible = true;
        for (OCondition con : condition) {
            // O-conditions are matched on their name rather than an id, and
            // getConditionDefaultUnit keys their defaults by name for the same reason.
            if (id.equals(con.getName())) {
                dataunit = con.getDataunit();
                isVisible = con.isVisible();
                String defaultUnit = con.getDefaultUnit();

                String result = getDataunit(id, dataunit, isVisible, idUnitMap, convertUnitMap, configMap);
                if (null != defaultUnit) {
                    result = "(" + defaultUnit + ")";
                }
                return result;
            }
        }
        return "";
    }

    /**
     * Returns the first key in the map's iteration order; the Export maps are HashMap copies, so
     * this follows hash order, not configuration order. An empty map makes next throw
     * NoSuchElementException.
     */
    private String getDefaultUnit(Map<String, DataUnit> defaultUnitMap) {
        Iterator<Entry<String, DataUnit>> it = defaultUnitMap.entrySet().iterator();
        Map.Entry<String, DataUnit> entry = it.next();
        return entry.getKey();
    }


    /**
     * Returns null for a hidden column, which drops it, and "" when no unit is set. Otherwise it
     * returns "(unit)", with the unit moved to the type's Export default by convertUnit when the
     * two differ.
     */
    private String getDataunit(String id, String dataunit, boolean isVisible, Map<String, String> idUnitMap, Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, Map<String, DataUnit>> configMap) {
        if (!isVisible) {
            return null;
        }
        if (dataunit != null && !dataunit.isEmpty()) {
            // The unit string must contain "::"; without it split yields one element and split[1]
            // throws.
            String[] split = dataunit.split(UNIT_TYPE_SPLIT);
            String cUnit = split[1];
            String cType = split[0];

            String defaultUnit = null;
            if (null != cType && !cType.equals("") && convertUnitMap.containsKey(cType)) {
                defaultUnit = getDefaultUnit(convertUnitMap.get(cType));
            }

            if (StringUtils.isNotEmpty(defaultUnit) && !cUnit.equals(defaultUnit)) {
                cUnit = convertUnit(configMap, cType, cUnit, defaultUnit);
            }

            // The raw "Type::unit" is stored, not the converted label, because convertData later
            // walks the chain from this original unit.
            if (idUnitMap != null) {
                idUnitMap.put(id, dataunit);
            }
            return "(" + cUnit + ")";
        } else {
            return "";
        }
    }

    //只能根据最新单位找到最初单位
    private String convertUnit(Map<String, Map<String, DataUnit>> configMap, String cType, String cUnit, String defaultUnit) {
        // Walks the type's chain, where each DataUnit names the next unit through getUnit: with
        // "B" pointing to "KB" and "KB" to "MB", converting "B" to default "MB" returns "MB". If
        // the chain ends first, cUnit is returned. If the start or target is absent from config,
        // the "Type::unit" text is returned and becomes the label.
        Map<String, DataUnit> config = configMap.get(cType);
        if (null != config && null != config.get(cUnit) && null != config.get(defaultUnit) && null != cUnit && null != defaultUnit) {
            String unit = cUnit;
            DataUnit dataUnit;
            // The chain must reach defaultUnit or end with a null unit; a chain that cycles
            // without reaching it keeps this loop running.
            while (!defaultUnit.equals(unit)) {
                dataUnit = config.get(unit);
                if (null == dataUnit) {
                    LOGGER.info("EcportReportDataService.convertUnit dataUnit is null");
                    return cType + "::" + cUnit;
                }
                if (null == dataUnit.getUnit()) {
                    unit = null;
                    break;
                }
                unit = dataUnit.getUnit();
            }

            return null != unit ? unit : cUnit;
        } else {
            LOGGER.info("convertUnit: can't convertUnit");
            return cType + "::" + cUnit;
        }
    }

    /**
     * Writes one row per query result, using only that result's first object. Headers are written
     * only when filename is null, and an empty data list leaves just the headers. A result whose
     * object list is empty makes get(0) throw.
     */
    public void setLineRow(List<QueryResultDto> data, List<Map<String, String>> namemap, QueryConditionDto querycondition, String periodLable, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap, String filename) {
        Map<String, String> idUnitMap = new HashMap<>();
        doInitData(configMap);
        Map<String, String> idNameMap = getIdNameList(namemap, querycondition, convertUnitMap, configMap, idUnitMap);

        Map<String, String> defaultUnits = getConditionDefaultUnit(querycondition);
        String defaultValue = querycondition.getDefaultValue();

        // Called after getIdNameList, so the helper receives idUnitMap already filled with each
        // visible column's unit.
        setExportUtilInfo(idUnitMap);
        // Labels and ids are split from the same ordered map, so header i always describes id i.
        List<String> headRowList = new ArrayList<>(idNameMap.size());
        List<String> idList = new ArrayList<>(idNameMap.size());
        for (Entry<String, String> entry : idNameMap.entrySet()) {
            headRowList.add(entry.getKey());
            idList.add(entry.getValue());
        }

        if (filename == null) {
            // addHeadList appends the time and period labels in the same order that addValueList
            // appends their values.
            headRowList = addHeadList(headRowList);
            this.csvWriter.setHeaders(headRowList);
        }
        if (data != null && !data.isEmpty()) {
            for (QueryResultDto dto : data) {
                ObjectInfo obj = dto.getData().get(0);
                String time = getReportDataTime(dto.getTime(), defaultValue);
                // Each row holds the column values followed by time and period; idList and
                // idUnitMap are passed along with it.
                this.csvWriter.addRow(addValueList(getValueList(idList, obj, defaultValue, defaultUnits, configMap, convertUnitMap, idUnitMap), time, periodLable, defaultValue), idList, idUnitMap);
            }
        }
    }

    /**
     * 柱状图数据转换成excel
     *
     * @param data         数据List<QueryResultDto>
     * @param namemap      表头name sql
     * @param querycondition query data condition
     * @param periodLable  时间跨度label描述
     * @param configMap    单位转换配置
     * @param convertUnitMap        单位转换：最原始单位配置，比如最开始为B
     */
    private void setBarRow(List<QueryResultDto> data, List<Map<String, String>> namemap, QueryConditionDto querycondition, String periodLable, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap) {
        // Uses only the first query result, writing one row per object, all sharing that result's
        // time.
        Map<String, String> idUnitMap = new HashMap<>();
        doInitData(configMap);
        Map<String, String> idNameMap = getIdNameList(namemap, querycondition, convertUnitMap, configMap, idUnitMap);
        Map<String, String> defaultUnits = getConditionDefaultUnit(querycondition);
        String defaultValue = querycondition.getDefaultValue();
        setExportUtilInfo(idUnitMap);
        List<String> headBarRowList = new ArrayList<>(idNameMap.size());
        List<String> idList = new ArrayList<>(idNameMap.size());
        for (Entry<String, String> entry : idNameMap.entrySet()) {
            headBarRowList.add(entry.getKey());
            idList.add(entry.getValue());
        }
        headBarRowList = addHeadList(headBarRowList);
        this.csvWriter.setHeaders(headBarRowList);

        // A null or empty data list leaves only the headers.
        if (null != data && !data.isEmpty()) {
            QueryResultDto dto = data.get(0);
            List<ObjectInfo> info = dto.getData();
            String time = getReportDataTime(dto.getTime(), defaultValue);
            for (ObjectInfo obj : info) {
                List<Object> valueList = getValueList(idList, obj, defaultValue, defaultUnits, configMap, convertUnitMap, idUnitMap);
                valueList = addValueList(valueList, time, periodLable, defaultValue);
                this.csvWriter.addRow(valueList, idList, idUnitMap);
            }
        }
    }

    /**
     * 饼图数据转换成excel
     *
     * @param data         数据List<QueryResultDto>
     * @param namemap      表头name sql
     * @param querycondition query data condition
     * @param periodLable  时间跨度label描述
     * @param configMap    单位转换配置
     * @param convertUnitMap        单位转换：最原始单位配置，比如最开始为B
     */
    private void setPieRow(List<QueryResultDto> data, List<Map<String, String>> namemap, QueryConditionDto querycondition, String periodLable, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap) {
        // Works like the bar builder, but values come from getPieValueList over idNameMap, so
        // o-condition columns can fall back to a lookup by header label.
        Map<String, String> idUnitMap = new HashMap<>();
        doInitData(configMap);
        Map<String, String> idNameMap = getIdNameList(namemap, querycondition, convertUnitMap, configMap, idUnitMap);
        Map<String, String> defaultUnits = getConditionDefaultUnit(querycondition);
        String defaultValue = querycondition.getDefaultValue();
        // 封装数据到csv
        setExportUtilInfo(idUnitMap);
        List<String> headList = new ArrayList<>(idNameMap.size());
        List<String> idList = new ArrayList<>(idNameMap.keySet().size());
        for (Entry<String, String> entry : idNameMap.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            headList.add(key);
            idList.add(value);
        }
        headList = addHeadList(headList);
        this.csvWriter.setHeaders(headList);

        if (null != data && !data.isEmpty()) {
            QueryResultDto dto = data.get(0);
            List<ObjectInfo> info = dto.getData();
            String time = getReportDataTime(dto.getTime(), defaultValue);
            for (ObjectInfo obj : info) {
                Map<String, Object> indicators = obj.getIndicators();
                List<Object> valueList = getPieValueList(idNameMap, indicators, obj.getProperties(), configMap, convertUnitMap, idUnitMap, defaultValue, defaultUnits);
                valueList = addValueList(valueList, time, periodLable, defaultValue);
                this.csvWriter.addRow(valueList, idList, idUnitMap);
            }
        }
    }


    /**
     * 表格数据转换成excel
     *
     * @param data         数据List<QueryResultDto>
     * @param namemap      表头name sql
     * @param querycondition query data condition
     * @param periodLable  时间跨度label描述
     * @param configMap    单位转换配置
     * @param convertUnitMap        单位转换：最原始单位配置，比如最开始为B
     */
    private void setTableRow(List<QueryResultDto> data, List<Map<String, String>> namemap, QueryConditionDto querycondition, String periodLable, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap, String filename) {
        // Writes every object of every result and then calls export, which the line, bar and pie
        // builders do not do.
        Map<String, String> idUnitMap = new HashMap<>();
        doInitData(configMap);
        Map<String, String> idNameMap = getIdNameList(namemap, querycondition, convertUnitMap, configMap, idUnitMap);
        Map<String, String> defaultUnits = getConditionDefaultUnit(querycondition);
        String defaultValue = querycondition.getDefaultValue();
        setExportUtilInfo(idUnitMap);
        List<String> headList = new ArrayList<>(idNameMap.size());
        List<String> idList = new ArrayList<>(idNameMap.size());
        for (Entry<String, String> entry : idNameMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            headList.add(key);
            idList.add(value);
        }
        if (filename == null) {
            // The same case-insensitive USERDEFINE test picks both the header suffix and the value
            // suffix, keeping them in step: period, start and end replace time and period.
            if ("USERDEFINE".equalsIgnoreCase(querycondition.getQueryType())) {
                headList = addUserDefineReportHeadList(headList);
            } else {
                headList = addHeadList(headList);
            }
            this.csvWriter.setHeaders(headList);
        }

        if (null != data && !data.isEmpty()) {
            for (QueryResultDto dto : data) {
                List<ObjectInfo> info = dto.getData();
                String time = getReportDataTime(dto.getTime(), defaultValue);
                // The result's latest date fills the end-time column of user-defined reports.
                String latesDate = getReportDataTime(dto.getLatestDate(), defaultValue);
                for (ObjectInfo obj : info) {
                    List<Object> valueList = getValueList(idList, obj, defaultValue, defaultUnits, configMap, convertUnitMap, idUnitMap);
                    if ("USERDEFINE".equalsIgnoreCase(querycondition.getQueryType())) {
                        valueList = addUserDefineQueryValueList(valueList, periodLable, time, latesDate, defaultValue);
                    } else {
                        valueList = addValueList(valueList, time, periodLable, defaultValue);
                    }

                    this.csvWriter.addRow(valueList, idList, idUnitMap);
                }
            }
        }
        export();
    }

    /**
     * Appends period, start-time and end-time labels from the resource file for the system
     * language; a missing key appears as the text "null". An empty header list stays empty, just
     * as addUserDefineQueryValueList leaves an empty value list.
     */
    private List<String> addUserDefineReportHeadList(List<String> headList) {
        if (headList != null && !headList.isEmpty()) {
            String language = getSysLanguage();
            Properties propertis = FileResourceUtil.getAllI18nProperties("report_res_description.properties", language);
            headList.add(String.valueOf(propertis.get("report.res.period")));
            headList.add(String.valueOf(propertis.get("report.res.startTime")));
            headList.add(String.valueOf(propertis.get("report.res.endTime")));
        }
        return headList;
    }


    /**
     * Sorting happens only when every entry carries an "index"; a single entry without one leaves
     * the list in its given order.
     */
    private boolean isNeededSort(List<Map<String, String>> namemapList) {
        for (Map<String, String> tmpMap : namemapList) {
            if (tmpMap.get("index") == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the previous export's id maps so a second export on the same instance starts empty,
     * and points both this class and the helper at the new configMap.
     */
    private void doInitData(Map<String, Map<String, DataUnit>> configMap) {
        idPrecisionMap.clear();
        idExportUnitMap.clear();
        this.configMap = configMap;
        dataUnitForExport.setDefaultUnitMap(configMap);
    }

    /**
     * Gives the helper the current per-export maps; every entry point calls it after doInitData
     * and getIdNameList.
     */
    private void setExportUtilInfo(Map<String, String> idUnitMap) {
        dataUnitForExport.setIdPrecisionMap(idPrecisionMap);
        dataUnitForExport.setIdExportUnitMap(idExportUnitMap);
        dataUnitForExport.setIdUnitMap(idUnitMap);
    }

    /**
     * Returns header label to "id:flag" in sorted order. The caller's list is sorted in place by
     * its numeric "index", and a non-numeric index throws NumberFormatException. Entries without a
     * name are skipped, and the rest are routed by whichever of "i_id", "p_id" or "o_id" is
     * present, checked in that order.
     */
    private Map<String, String> getIdNameList(List<Map<String, String>> namemapList, QueryConditionDto querycondition, Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, Map<String, DataUnit>> configMap, Map<String, String> idUnitMap) {
        Map<String, String> nameIdMap = new LinkedHashMap<>();
        if (null == namemapList || namemapList.isEmpty()) {
            return nameIdMap;
        }


        if (isNeededSort(namemapList)) {
            Collections.sort(namemapList, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> map1, Map<String, String> map2) {
                    return Integer.parseInt(map1.get("index")) - Integer.parseInt(map2.get("index"));
                }
            });
        }
        List<OCondition> ocondition = querycondition.getOcondition();
        List<XCondition> icondition = querycondition.getIcondition();
        List<XCondition> pcondition = querycondition.getPcondition();

        for (Map<String, String> map : namemapList) {
            String name = map.get("name");
            if (name == null || name.isEmpty()) {
                continue;
            }
            if (map.get("i_id") != null) {
                generateNameIdMap(map.get("i_id"), INDICATORS, idUnitMap, convertUnitMap, configMap, icondition, null, name, nameIdMap);
            } else if (map.get("p_id") != null) {
                generateNameIdMap(map.get("p_id"), PROPERTIES, idUnitMap, convertUnitMap, configMap, pcondition, null, name, nameIdMap);
            } else {
                generateNameIdMap(map.get("o_id"), OCONDITION, idUnitMap, convertUnitMap, configMap, null, ocondition, name, nameIdMap);
            }
        }

        return nameIdMap;

    }

    /**
     * Maps each condition's id (o-conditions by name) to its defaultUnit. The lists are read as
     * indicators, then properties, then o-conditions, so a later list wins on a shared key.
     */
    private Map<String, String> getConditionDefaultUnit(QueryConditionDto querycondition) {
        Map<String, String> result = new HashMap<>();
        List<XCondition> icondition = querycondition.getIcondition();
        List<XCondition> pcondition = querycondition.getPcondition();
        List<OCondition> ocondition = querycondition.getOcondition();
        if (null != icondition) {
            for (XCondition xCondition : icondition) {
                if (null != xCondition.getDefaultUnit()) {
                    result.put(xCondition.getId(), xCondition.getDefaultUnit());
                }
            }
        }
        if (null != pcondition) {
            for (XCondition xCondition : pcondition) {
                if (null != xCondition.getDefaultUnit()) {
                    result.put(xCondition.getId(), xCondition.getDefaultUnit());
                }
            }
        }
        if (null != ocondition) {
            for (OCondition oCondition : ocondition) {
                if (null != oCondition.getDefaultUnit()) {
                    result.put(oCondition.getName(), oCondition.getDefaultUnit());
                }
            }
        }
        return result;
    }

    // 多数据项
    private List<Object> getValueList(List<String> idList, ObjectInfo objInfo, String defalutValue, Map<String, String> defaultUnits, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, String> idUnitMap) {
        // Builds a row's values in idList order; each key's flag, the text after its last colon,
        // picks the source map, and keys with an unknown flag add nothing.
        List<Object> values = new ArrayList<>();
        Map<String, Object> indicators = objInfo.getIndicators();
        Map<String, Object> properties = objInfo.getProperties();

        for (String str : idList) {
            String flag = str.substring(str.lastIndexOf(':') + 1);
            String id = str.substring(0, str.length() - flag.length() - 1);

            if (INDICATORS.equals(flag)) {
                Object idvalue = getIdValue(id, defalutValue, defaultUnits, indicators, configMap, convertUnitMap, idUnitMap);
                values.add(idvalue);
            } else if (PROPERTIES.equals(flag)) {
                Object idvalue = getIdValue(id, defalutValue, defaultUnits, properties, configMap, convertUnitMap, idUnitMap);
                // Property ids starting with "00" have "ThresholdCount" and "count" in their value
                // replaced by ExportThreadTopn's labels, which also turns the value into a String.
                if (id.startsWith("00"))
                    idvalue = idvalue.toString().replace("ThresholdCount", ExportThreadTopn.THRESHOLD_COUNT).replace("count", ExportThreadTopn.COUNT);
                values.add(idvalue);
            } else if (OCONDITION.equals(flag)) {
                Object idvalue = getIdValue(id, defalutValue, defaultUnits, indicators, configMap, convertUnitMap, idUnitMap);
                values.add(idvalue);
            }

        }

        return values;
    }

    /**
     * A null or empty map, or a missing id, gives defaultValue unchanged; only values that are
     * found get formatted.
     */
    private Object getIdValue(String id, String defaultValue, Map<String, String> defaultUnits, Map<String, Object> values, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, String> idUnitMap) {
        if (values == null || values.isEmpty()) {
            return defaultValue;
        }
        Object value = values.get(id);

        if (value == null) {
            return defaultValue;
        }
        return formatData(id, value, defaultUnits, configMap, convertUnitMap, idUnitMap);

    }

    /**
     * Returns the raw value unless configMap holds a non-empty DateTime or SecondDateTime map and
     * the id has a recorded "Type::unit"; without either date map, non-date units stay unconverted
     * too. Date types are formatted with the unit as pattern, and other types are rescaled by
     * convertData.
     */
    private Object formatData(String id, Object value, Map<String, String> defaultUnits, Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap, Map<String, String> idUnitMap) {
        if (configMap == null || idUnitMap == null) {
            return value;
        }
        Map<String, DataUnit> dateTimeMap = configMap.get(UNIT_TYPE_DATETIME_KEY);
        Map<String, DataUnit> seconddateTimeMap = configMap.get("SecondDateTime");
        if ((dateTimeMap == null || dateTimeMap.isEmpty()) && (seconddateTimeMap == null || seconddateTimeMap.isEmpty())) {
            return value;
        }
        String unitStr = idUnitMap.get(id);
        if (unitStr == null || unitStr.isEmpty()) { //没有单位，直接返回
            return value;
        }
        String[] unitType = unitStr.split(UNIT_TYPE_SPLIT);
        if (unitType.length < 2) {
            return value;
        }
        String type = unitType[0];
        if (UNIT_TYPE_DATETIME_KEY.equals(type) || "SecondDateTime".equals(type)) {
            String unit = unitType[1];
            // A unit listed under SecondDateTime is read as seconds, whichever of the two date
            // types the id has. For example, value 60 becomes 60000 ms and is formatted with the
            // unit pattern in the default time zone. The value must be an Integer, or the cast
            // throws.
            if (null != seconddateTimeMap && !seconddateTimeMap.isEmpty() && seconddateTimeMap.containsKey(unit)) {

                BigDecimal bd = new BigDecimal(Integer.toString((Integer) value));
                return DateFormatUtils.format(bd.longValue() * 1000, unit);
            }
            // A unit missing from a present DateTime map keeps the raw value; otherwise the
            // Integer is taken as milliseconds.
            if (null != dateTimeMap && !dateTimeMap.isEmpty() && !dateTimeMap.containsKey(unit)) {
                return value;
            }
            return DateFormatUtils.format(Long.parseLong(Integer.toString((Integer) value)), unit);
        } else {
            LOGGER.info("formatData.convertData = {}", type);
            // A condition's defaultUnit for this id takes precedence over the type's Export
            // default in convertData.
            String defaultUnit = defaultUnits.get(id);
            LOGGER.error("doe defaultUnit = {}", defaultUnit);
            return convertData(configMap, convertUnitMap, unitType, defaultUnit, value);
        }
    }

    /**
     * Rescales a number from its recorded unit to the target unit by walking the DataUnit chain
     * and dividing by the product of the rates met on the way. It then rounds to the Export
     * default's precision and returns text. Types lacking either a config chain or an Export map,
     * or with an unknown start unit, return the value unchanged.
     */
    private Object convertData(Map<String, Map<String, DataUnit>> configMap, Map<String, Map<String, DataUnit>> convertUnitMap, String[] unitType, String defaultUnit, Object value) {
        String cType = unitType[0];
        if (null == cType || cType.equals("") || !convertUnitMap.containsKey(cType) || !configMap.containsKey(cType)) {
            LOGGER.info("ExportReportDataService.convertData null == ctype || ctype.equals() || !containsKey");
            return value;
        }
        Map<String, DataUnit> defaultUnitMap = convertUnitMap.get(cType);
        Map<String, DataUnit> config = configMap.get(cType);
        String cUnit = unitType[1];
        if (null == config || null == defaultUnitMap || null == config.get(cUnit)) {
            LOGGER.info("ExportReportDataService.convertData : can't convertUnit");
            return value;
        }
        String unitResult = null;
        // A condition defaultUnit is used only when the chain knows it; an unknown one leaves
        // unitResult null, so the value is returned unconverted rather than falling back to the
        // Export default.
        if (defaultUnit == null) {
            unitResult = getDefaultUnit(defaultUnitMap);
        } else {
            if (null == config.get(defaultUnit)) {
                LOGGER.error("defaultUnit wrong");
            } else {
                unitResult = defaultUnit;
            }
        }

        // Past this check the value must be an Integer, since it is cast for the BigDecimal
        // conversion; other number types throw.
        if (unitResult == null || unitResult.equals("")) {
            LOGGER.info("ExportReportDataService.convertData.defaultUnit is null or equals");
            return value;
        }
        //将int 转为BigDecimal
        BigDecimal bValue = new BigDecimal(Integer.toString((Integer) value));

        String unit = cUnit;
        BigDecimal bTimes = null;
        // Each step multiplies in the current unit's rate. With "B" at rate 1024 to "KB" and "KB"
        // at rate 1024 to "MB", converting 5242880 B to "MB" gives bTimes 1048576 and a quotient
        // of 5.
        while (!unitResult.equals(unit)) {
            DataUnit dataUnit = config.get(unit);
            if (null == dataUnit) {
                LOGGER.info("ExportReportDataService.convertData.dataUnit is null");
                return value;
            }
            if (null == dataUnit.getUnit()) {
                unit = null;
                break;
            }
            unit = dataUnit.getUnit();
            if (bTimes != null)
                bTimes = bTimes.multiply(new BigDecimal(dataUnit.getRate()));
            else
                bTimes = new BigDecimal(dataUnit.getRate());
        }
        // A value already in the default unit, or one whose chain ends before it, is kept.
        BigDecimal reusltValue = bValue;
        if (unit != null && bTimes != null) {
            // DECIMAL64 keeps a quotient with no finite decimal form, such as 10 divided by a
            // chain rate of 3, before it is rounded to the scale below.
            reusltValue = bValue.divide(bTimes, MathContext.DECIMAL64);
        }

        // The rate of the Export map's default entry is read as the number of decimal places, so a
        // rate of 2 turns 5 into "5.00".
        int scale = (int) defaultUnitMap.get(getDefaultUnit(defaultUnitMap)).getRate();
        assert reusltValue != null;
        // Rounds half up, and toPlainString keeps the text free of exponent notation; the result
        // is a String, not a number, even when no division happened.
        return reusltValue.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * An IOException from the writer is logged and rethrown unchecked, so callers see a failed
     * write as an exception.
     */
    private void export() {
        try {
            this.csvWriter.export();
        } catch (IOException e) {
            LOGGER.error("write csv happened error, IOException.");
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Formats epoch milliseconds as year/month/day and time with a numeric zone offset such as
     * "+0000", in the default time zone and US locale. Time 0 is formatted as the epoch rather
     * than replaced by defaultValue.
     */
    private String getReportDataTime(long time, String defaultValue) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ZZZ", Locale.US);

        String timeStr = Long.toString(time);
        if (!timeStr.isEmpty()) {
            Date startDate = new Date(time);
            return format.format(startDate);
        }
        return defaultValue;
    }

    /**
     * 导出报表名称附加时间
     *
     * @return yyyy-MM-dd_HHmmss.SSS格式的当前时间
     */
    private String getReportNameTime() {
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss.SSS", Locale.US);
        return format.format(new Date());
    }

    /**
     * Appends time then period labels from the resource file in the system language, and a missing
     * key gives the text "null". An empty list stays empty, so a row without columns gets no extra
     * cells either.
     */
    private List<String> addHeadList(List<String> headList) {
        if (headList != null && !headList.isEmpty()) {
            String language = getSysLanguage();
            Properties propertis = FileResourceUtil.getAllI18nProperties("report_res_description.properties", language);
            headList.add(String.valueOf(propertis.get("report.res.time")));
            headList.add(String.valueOf(propertis.get("report.res.period")));
        }
        return headList;
    }

    /**
     * A null or empty time or period becomes defaultValue; nothing is appended to an empty value
     * list, matching addHeadList.
     */
    private List<Object> addValueList(List<Object> valueList, String time, String period, String defaultValue) {
        String dataTime = (time == null || time.isEmpty()) ? defaultValue : time;
        String dataPeriod = (period == null || period.isEmpty()) ? defaultValue : period;
        if (valueList != null && !valueList.isEmpty()) {
            valueList.add(dataTime);
            valueList.add(dataPeriod);
        }
        return valueList;
    }

    /**
     * The order period, start, end matches addUserDefineReportHeadList.
     */
    private List<Object> addUserDefineQueryValueList(List<Object> valueList, String period, String startTime, String endTime, String defaultValue) {
        String start = (startTime == null || startTime.isEmpty()) ? defaultValue : startTime;
        String end = (endTime == null || endTime.isEmpty()) ? defaultValue : endTime;
        String periodData = (period == null || period.isEmpty()) ? defaultValue : period;
        if (valueList != null && !valueList.isEmpty()) {
            valueList.add(periodData);
            valueList.add(start);
            valueList.add(end);
        }
        return valueList;
    }


    /**
     * Language code used to pick the resource file for header labels.
     */
    private String getSysLanguage() {
        return DefaultEnvUtil.getOssLang();
    }

    /**
     *
     * @param datalist  数据
     * @param typePeriod 时间跨度
     * @param namemap 表头的sql语句
     * @param querycondition 查询条件
     * @param configMap 单位转换配置
     * @param filename    文件名
     * @param isNeedNewSheet  是否需要创建新的sheet
     * @param sheetName sheet的名字
     * @param sortValue 拍序的列
     */
    public String writeTopnFiles(List<QueryResultDto> datalist, Map<String, String> typePeriod, List<Map<String, String>> namemap, QueryConditionDto querycondition, Map<String, Map<String, DataUnit>> configMap, String filename, boolean isNeedNewSheet, String sheetName , String sortValue) {
        // Writes one top-N sheet per call into a directory named after the report under
        // getExportPath. The first call creates the writer; later calls add a sheet when
        // isNeedNewSheet is set and otherwise keep writing the current one. Rows carry no time or
        // period columns, and every call ends with export.
        String localPath = getExportPath();
        String path = localPath + File.separator + this.fn;
        File filepath = new File(path);
        // mkdirs also returns false when the directory already exists, as on a second call for the
        // same report, and the code carries on either way.
        boolean isSuccessFul = filepath.mkdirs();
        if (isSuccessFul){
            LOGGER.error("mkdirs success");
        }else {
            LOGGER.error("mkdirs fail");
        }

        // create an excel file
        if (null == this.csvWriter) {
            try {
                // The writer's directory is fixed when it is created here; on later calls the path
                // is only passed to mkdirs.
                this.csvWriter = new PoiWriter(fn, filepath, sheetName);
            } catch (IOException e) {
                LOGGER.error("create PoiWriter is IOException" ,e);
                throw new UncheckedIOException(e);
            }
        } else if (isNeedNewSheet) {
            this.csvWriter.addNewSheet(sheetName);
        }


        List<Object> valueList = null;
        Map<String, String> idUnitMap = new HashMap<>();
        Map<String, Map<String, DataUnit>> convertUnitMap = new HashMap<>();

        // Uses the same Export-prefix stripping as wirteCsvFiles.
        for (Map.Entry<String, Map<String, DataUnit>> entry : configMap.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("Export")) {
                Map<String, DataUnit> convertUnitValue = new HashMap<>(entry.getValue());
                String convertUnitKey = key.substring("Export".length());
                convertUnitMap.put(convertUnitKey, convertUnitValue);
            }
        }

        doInitData(configMap);

        Map<String, String> idNameMap = getIdNameList(namemap, querycondition, convertUnitMap, configMap, idUnitMap);

        setExportUtilInfo(idUnitMap);
        // sort stays -1 when no column matches sortValue.
        int sort = -1;
        int num = 0;
        List<String> headList = new ArrayList<>(idNameMap.size());
        List<String> idList = new ArrayList<>(idNameMap.size());
        for (Entry<String, String> entry : idNameMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            headList.add(key);
            idList.add(value);
            // sortValue must be non-null. The isEmpty test is needed because indexOf("") returns 0
            // and would match every column. When several keys contain sortValue, the last one
            // wins.
            if(value.indexOf(sortValue) > -1 && !sortValue.isEmpty()){
                sort = num;
            }
            num++;
        }
        // The same column index is passed to setHeaders and to every addRow.
        this.csvWriter.setHeaders(headList, sort);
        if (null != datalist && !datalist.isEmpty()) {
            // Defaults are computed only when there are rows to write.
            Map<String, String> defaultUnits = getConditionDefaultUnit(querycondition);
            String defaultValue = querycondition.getDefaultValue();
            for (QueryResultDto dto : datalist) {
                List<ObjectInfo> info = dto.getData();
                for (ObjectInfo obj : info) {
                    valueList = getValueList(idList, obj, defaultValue, defaultUnits, configMap, convertUnitMap, idUnitMap);
                    this.csvWriter.addRow(valueList, sort);
                }
            }
        }
        export();

        return this.fn + SUFFIX;
    }

    /**
     * Returns the name without the ".xls" suffix that the entry points append.
     */
    public String getFn() {
        return fn;
    }

    /**
     * Changing the name after the writer exists affects only the names returned and
     * writeTopnFiles' directory, since the writer already holds the earlier string.
     */
    public void setFn(String fn) {
        this.fn = fn;
    }
}
