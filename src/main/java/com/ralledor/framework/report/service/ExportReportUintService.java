/*
 * Prepares unit conversion for one export in two steps. getNameMapWithUnit first scans the column
 * list against the query's i, p, o and g condition lists. It fills the precision, export unit and
 * source unit maps per id, passes them to DataUnitForExport, and appends the display unit to each
 * column name. getFormatQueryResultDto and getFormatObjectInfo then rewrite the row values in
 * place through formatDataUnit, so they depend on the maps set by the most recent
 * getNameMapWithUnit call. The maps are instance state that is cleared and refilled on every such
 * call.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.util.DataUnitForExport;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Description: 导出转换单位服务类
 * 
 * 
 */
public class ExportReportUintService {

    private static final String INDICATORS = "indicators";

    private static final String PROPERTIES = "properties";

    private static final String OCONDITION = "oCondition";

    /**
     * Separator in unit strings of the form type::unit.
     */
    private static final String UNIT_TYPE_SPLIT = "::";

    /**
     * Passed to checkExportUnit as the factor for testing whether a unit conversion is accepted.
     */
    private static final Double DOUBLE_DATA_1_0 = 1.0;
    
    private static final int DEFAULT_LENGTH = 2; 

    /**
     * key为id，value为精度
     */
    private Map<String, Integer> idPrecisionMap = new HashMap<String, Integer>();

    /**
     * key为id，value为导出单位
     */
    private Map<String, String> idExportUnitMap = new HashMap<String, String>();

    /**
     * key为类型默认单位，value为角标和单位的对应关系
     */
    private Map<String, Map<String, DataUnit>> configMap = new HashMap<String, Map<String, DataUnit>>();
    
    /**
     * key为id ,value为单位
     */
    private Map<String, String> idUnitMap = new HashMap<String, String>();
    
    /**
     * Gets configMap as its default unit map in the constructor and the three id maps at the end
     * of each getNameMapWithUnit call.
     */
    private DataUnitForExport dataUnitForExport = new DataUnitForExport();

    /**
     * 
     * 
     * @param configMap 单位配置
     */
    public ExportReportUintService(Map<String, Map<String, DataUnit>> configMap) {
        this.configMap = configMap;
        this.dataUnitForExport.setDefaultUnitMap(configMap);

    }

    /**
     * 为需要导出的字段名追加单位
     * 
     * @param namemap 需要导出的字段
     * @param querycondition 字段信息
     * @param tranFlag 是否需要转换单位
     * @return List<Map<String, String>> 字段名后追加了单位的字段列表
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getNameMapWithUnit(List<Map<String, String>> namemap,
            QueryConditionDto querycondition, boolean tranFlag) {
        // 初始化，清空上次缓存的单位和精度配置
        idExportUnitMap.clear();
        // Clearing all three maps keeps the settings of an earlier export from carrying into this
        // one.
        idPrecisionMap.clear();
        idUnitMap.clear();

        List<XCondition> icondition = querycondition.getIcondition();
        List<XCondition> pcondition = querycondition.getPcondition();
        List<OCondition> ocondition = querycondition.getOcondition();
        List<GCondition> gCondition = querycondition.getGcondition();
        
        PieQueryCondition pieQueryCondition = querycondition.getPieCondition();
        // The condition lists are read before this check, so querycondition must be non-null even
        // when namemap is empty.
        if (null == namemap || namemap.isEmpty()) {
            return namemap;
        }

        // 检查namemap是否需要排序
        if (isNeededSort(namemap)) {
            // Sorts only when every column has an "index", ordering them by its integer value.
            Collections.sort(namemap, new IndexComparator());
        }

        for (Map<String, String> map : namemap) {
            String name = map.get("name");
            String dataunit = null;
            String id = null;
            if (name != null && !name.isEmpty()) {

                // The id key is chosen by priority: i_id, then p_id, o_id and g_id, and each is
                // looked up in its own condition list. Precision and export unit are recorded
                // before the unit is validated, so a column skipped below still keeps its entries
                // in those two maps.
                if (map.get("i_id") != null) {
                    id = map.get("i_id");
                    // 获取该id的导出精度和导出单位
                    getDataConfigList(map.get("i_id"), icondition);
                    dataunit = getDataUnitFromCondtion(map.get("i_id"), icondition);
                } else if (map.get("p_id") != null) {
                    id = map.get("p_id");
                    getDataConfigList(map.get("p_id"), pcondition);
                    dataunit = getDataUnitFromCondtion(map.get("p_id"), pcondition);
                } else if (map.get("o_id") != null) {
                    id = map.get("o_id");
                    getODataConfigList(map.get("o_id"), ocondition);
                    dataunit = getODataUnitFromCondtion(map.get("o_id"), ocondition);
                }else if(map.get("g_id") != null){
                    id = map.get("g_id");
                    getGDataConfigList(map.get("g_id"), gCondition);
                    dataunit = getGDataUnitFromCondtion(map.get("g_id"), gCondition);
                }
                // A pie condition overrides the unit of every column, even one found above.
                if (pieQueryCondition != null)
                {
                    dataunit = pieQueryCondition.getDataUnit();
                }
                // 如果单位配置存在，并且单位不合法则跳过本条数据，
                // 合法的单位格式为 指标类型::指标单位
                if (StringUtils.isNotEmpty(dataunit)) {
                    String[] strs = dataunit.split(UNIT_TYPE_SPLIT);
                    // A unit that does not split into exactly two parts leaves the column name
                    // unchanged and out of idUnitMap. For example, "rate::kbps" passes, while
                    // "kbps" gives one part and is skipped.
                    if (strs.length != 2) {
                        continue;
                    }
                }
                // 如果当前字段单位不为空,则构建单位;否则直接设置为字段显示名字
                if (dataunit == null || dataunit.equals("null") || dataunit.isEmpty()) {
                    continue;
                } else {
                    idUnitMap.put(id, dataunit);
                    // Appends the bracketed unit, so the name becomes, for example, "Speed(kbps)",
                    // or the converted unit when conversion applies.
                    map.put("name", map.get("name") + getTransferedUnitStr(id, dataunit, tranFlag));
                }

            }

        }
        dataUnitForExport.setIdPrecisionMap(idPrecisionMap);
        dataUnitForExport.setIdExportUnitMap(idExportUnitMap);
        dataUnitForExport.setIdUnitMap(idUnitMap);
        return namemap;
    }

    /**
     * <br>
     * 
     * @param id 指标主键
     * @param value 具体的指标数值
     * @return 转换后的指标单位数值
     */
    @SuppressWarnings("deprecation")
    private Object getFormatData(String id, Object value) {
        // idUnitMap is assigned at construction and never reassigned, so configMap alone decides
        // the branch.
        if (configMap != null && idUnitMap != null) {
            return dataUnitForExport.formatDataUnit(id, value, configMap);
        } else {
            // 没有单位配置时不转换单位，数值转为BigDecimal，非数值返回原值
            try {
                // The value is parsed from its text. new BigDecimal(double) keeps the exact binary
                // value, so "0.1" becomes
                // 0.1000000000000000055511151231257827021181583404541015625.
                Double dValue = Double.valueOf(value.toString());
                return new BigDecimal(dValue);
            } catch (NumberFormatException e) {
                return value;
            }
        }
    }

    /**
     * <br>
     * 
     * @param objectInfo 指标占位符
     * @return objectInfo 转义后的指标占位符
     */
    public ObjectInfo getFormatObjectInfo(ObjectInfo objectInfo) {
        // Both maps are rewritten in place and the same object is returned; a null or empty map is
        // left untouched.
        Map<String, Object> properties = objectInfo.getProperties();
        Map<String, Object> indicators = objectInfo.getIndicators();
        if (null != properties && !properties.isEmpty()) {
            objectInfo.setProperties(this.getFormatDataList(properties));
        }

        if (null != indicators && !indicators.isEmpty()) {
            objectInfo.setIndicators(this.getFormatDataList(indicators));
        }
        return objectInfo;

    }

    /**
     * Description: 通过g_id获取g_id对应的导出精度和导出单位<br>
     * 
     * @param id g对应的角标id
     * @param condition condition
     */
    private void getGDataConfigList(String id, List<GCondition> condition) {
        Integer precision = null;
        String exportUnit = null;
        boolean isVisible = true;
        // Only the first condition with this id counts. An invisible one records nothing, and a
        // null precision or export unit is not stored.
        for (GCondition con : condition) {
            if (id.equals(con.getId())) {
                precision = con.getPrecision();
                exportUnit = con.getExportunit();
                isVisible = con.isVisible();
                if (!isVisible) {
                    break;
                }
                if (null != precision) {
                    idPrecisionMap.put(id, precision);
                }
                if (null != exportUnit) {
                    idExportUnitMap.put(id, exportUnit);
                }
                break;
            }
        }
    }

    /**
     * Description: 获取g_id 对应的单位<br>
     * 这里只取第一条
     * 
     * @param id id
     * @param condition 查询条件
     * @return String String
     */
    private String getGDataUnitFromCondtion(String id, List<GCondition> condition) {
        // Returns "" when no condition matches, null when the first match is invisible, and
        // otherwise that match's unit, which may itself be null; the caller treats all three
        // alike.
        String dataunit = "";
        boolean isVisible = true;
        for (GCondition con : condition) {
            if (id.equals(con.getId())) {
                dataunit = con.getDataunit();
                isVisible = con.isVisible();
                if (!isVisible) {
                    return null;
                }
                return dataunit;
            }
        }
        return dataunit;
    }

    /**
     * Description: 根据单位获取转化后数据<br>
     * 
     * @param dataList dataList
     * @return List<QueryResultDto> List<QueryResultDto>
     */
    public List<QueryResultDto> getFormatQueryResultDto(List<QueryResultDto> dataList) {
        // Every element of getData() must be an ObjectInfo, or the call throws ClassCastException.
        if (dataList == null) {
            return dataList;
        }

        // Each element is changed in place and the same list is returned.
        QueryResultDto queryResultDto = null;
        int i = 0;
        for (; i < dataList.size(); i++) {
            queryResultDto = dataList.get(i);
            if (null != queryResultDto.getData() && !queryResultDto.getData().isEmpty()) {
                for (int j = 0; j < queryResultDto.getData().size(); j++) {
                    this.getFormatObjectInfo(queryResultDto.getData().get(j));
                }
            }
        }
        return dataList;
    }

    /**
     * <br>
     * 
     * @param datas map数据
     * @return 符合规范map数据
     */
    private Map<String, Object> getFormatDataList(Map<String, Object> datas) {
        String id = null;
        Object value = null;
        Object obj = null;
        // Values are replaced through entry.setValue, so the map must support that operation; null
        // values stay null.
        for (Map.Entry<String, Object> entry : datas.entrySet()) {
            id = entry.getKey();
            value = entry.getValue();
            if (value != null) {
                obj = this.getFormatData(id, value);
                entry.setValue(obj);
            } else {
                entry.setValue(null);
            }
        }
        return datas;
    }

    /**
     * 检查namemap是否需要排序.
     */
    private boolean isNeededSort(List<Map<String, String>> namemapList) {
        // One column without "index" is enough to keep the caller's order.
        for (Map<String, String> tmpMap : namemapList) {
            if (tmpMap.get("index") == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * <br>
     * 
     * @param id id
     * @param condition condition
     */
    private void getDataConfigList(String id, List<XCondition> condition) {
        Integer precision = null;
        String exportUnit = null;
        boolean isVisible = true;
        for (XCondition con : condition) {
            if (id.equals(con.getId())) {
                precision = con.getPrecision();
                exportUnit = con.getExportunit();
                isVisible = con.isVisible();
                if (!isVisible) {
                    break;
                }
                if (null != precision) {
                    idPrecisionMap.put(id, precision);
                }
                if (null != exportUnit) {
                    idExportUnitMap.put(id, exportUnit);
                }
                break;
            }
        }
    }

    /**
     * <br>
     * 
     * @param id id
     * @param condition condition
     */
    private void getODataConfigList(String id, List<OCondition> condition) {
        Integer precision = null;
        String exportUnit = null;
        boolean isVisible = true;
        for (OCondition con : condition) {
            // Object conditions are matched on getName(), not getId() as the other lists are.
            if (id.equals(con.getName())) {
                precision = con.getPrecision();
                exportUnit = con.getExportunit();
                isVisible = con.isVisible();
                if (!isVisible) {
                    break;
                }
                if (null != precision) {
                    idPrecisionMap.put(id, precision);
                }
                if (null != exportUnit) {
                    idExportUnitMap.put(id, exportUnit);
                }
                break;
            }
        }
    }

    /**
     * 获取dataunit 这里只取第一条.
     * 
     * @param id id
     * @param condition condition
     * @return dataUnit 数据单位
     */
    private String getDataUnitFromCondtion(String id, List<XCondition> condition) {
        // Follows the same rules as the g lookup: "" when there is no match, null when the match
        // is invisible, and otherwise the first match's unit.
        String dataunit = "";
        boolean isVisible = true;
        for (XCondition con : condition) {
            if (id.equals(con.getId())) {
                dataunit = con.getDataunit();
                isVisible = con.isVisible();
                if (!isVisible) {
                    return null;
                }
                return dataunit;
            }
        }
        return dataunit;
    }

    /**
     * Description: 获取单个角标的单位<br>
     * 
     * @param id id
     * @param condition condition
     * @return String String
     */
    private String getODataUnitFromCondtion(String id, List<OCondition> condition) {
        String dataunit = "";
        boolean isVisible = true;
        for (OCondition con : condition) {
            if (id.equals(con.getName())) {
                dataunit = con.getDataunit();
                isVisible = con.isVisible();
                if (!isVisible) {
                    return null;
                }
                return dataunit;
            }
        }
        return dataunit;
    }

    /**
     * 获取导出中的新单位.
     * 
     * @param id id
     * @param dataunit dataunit
     * @param tranFlag tranFlag
     * @return String String
     */
    private String getTransferedUnitStr(String id, String dataunit, boolean tranFlag) {
        // Input is a type::unit string, and the output is the chosen unit in brackets, for example
        // "(Mbps)".
        if (dataunit == null || dataunit.isEmpty()) {
            return "";
        }

        String cUnitStr = getExportDataUnit(id, dataunit, tranFlag);
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(cUnitStr).append(")");

        return sb.toString();
    }

    /**
     * 获取导出时候的单位，如果不在可转换单位列表，则返回原单位.
     * 
     * @param id 指标主键
     * @param unitStr 指标对应单位
     * @param tranFlag 导出转换标识
     * @return newUnitStr String
     */
    private String getExportDataUnit(String id, String unitStr, boolean tranFlag) {
        // The type is the first part and the source unit is the last. Conversion is tried only
        // when tranFlag is set and the type has a default unit.
        String[] unitArr = unitStr.split(UNIT_TYPE_SPLIT);
        String type = unitArr[0];
        String oriUnit = unitArr[unitArr.length - 1];
        if (dataUnitForExport.getDefaultUnitMap().containsKey(type) && tranFlag) {
            String exportUnitStr = idExportUnitMap.get(id);
            String exportUnit = null;
            // A per-id export unit wins over the type default. It must contain "::", since the
            // part at index 1 is taken.
            if (exportUnitStr == null || exportUnitStr.isEmpty()) {
                exportUnit = dataUnitForExport.getDefaultUnitMap().get(type);
            } else {
                String[] desUnitType = exportUnitStr.split(UNIT_TYPE_SPLIT);
                exportUnit = desUnitType[1];
            }
            // When checkExportUnit rejects the target unit, the source unit is kept.
            boolean checkResult = dataUnitForExport.checkExportUnit(oriUnit, exportUnit, DOUBLE_DATA_1_0,
                    configMap.get(unitArr[0]));
            if (checkResult) {
                return exportUnit;
            }
            return oriUnit;

        }
        return oriUnit;
    }

    /**
     * index比较器
     */
    static class IndexComparator implements Comparator<Map<String, String>>, Serializable {

        private static final long serialVersionUID = -1081168493238594248L;

        /**
         * 按index比较两个字段Map.
         * 
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Map<String, String> map1, Map<String, String> map2) {
            // Sorts ascending by index; a non-numeric index throws NumberFormatException out of
            // Collections.sort.
            return Integer.parseInt(map1.get("index")) - Integer.parseInt(map2.get("index"));
        }

    }

}
