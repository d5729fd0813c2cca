/*
 * Turns tab-separated export lines into ObjectInfo records. The header line gives a
 * column-name-to-index map, and the name-map rows give column keys such as "r5_i12" mapped to
 * NameMapBean. Each data line, once split, is then read by those keys into properties or
 * indicators. A "\N" cell becomes null.
 */
package com.ralledor.framework.report.util;

import com.ralledor.framework.report.dto.NameMapBean;
import com.ralledor.framework.report.dto.NameMapDataType;
import com.ralledor.framework.report.dto.ObjectInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ExportBasicReportUtils {
    public static final String SEPERATOR = "\t";

    public static final String TIME_ID = "time_id";
    public static final String RES_INS_ID = "res_ins_id";
    public static final String RES_TYPE_ID = "restypeid";
    public static final String PROPERTY_ID = "p_id";
    public static final String INDICATOR_ID = "i_id";
    public static final String OCONDTION_ID = "o_id";
    public static final String FILEEMTPYVALUE = "\\N";

    /**
     * String.split drops trailing empty fields, so a line ending in tabs yields a shorter list. A
     * null or empty line gives an empty list that can be modified; otherwise the list has a fixed
     * size.
     */
    public static List<String> splitLineStr(String lineStr) {
        if (StringUtils.isEmpty(lineStr)) {
            return new ArrayList<>();
        }
        return Arrays.asList(lineStr.split(SEPERATOR));
    }

    /**
     * A row with an indicator id wins over a property id. Any other row is taken as a condition,
     * even if its o_id is null. Example: restypeid 5 with i_id 12 gives key "r5_i12". For a
     * duplicate key the later bean wins but keeps the first insertion position.
     */
    public static Map<String, NameMapBean> getCodeNameMap(List<Map<String, String>> nameMap) {
        Map<String, NameMapBean> exnameIdMap = new LinkedHashMap<>();
        for (Map<String, String> map : nameMap) {
            if (map == null || map.isEmpty()) {
                continue;
            }
            if (map.get(INDICATOR_ID) != null) {
                NameMapBean nameMapBean =
                        new NameMapBean(map.get(RES_TYPE_ID), map.get(INDICATOR_ID), NameMapDataType.INDICATOR);
                exnameIdMap.put("r" + map.get(RES_TYPE_ID) + "_i" + map.get(INDICATOR_ID), nameMapBean);
            } else if (map.get(PROPERTY_ID) != null) {
                NameMapBean nameMapBean =
                        new NameMapBean(map.get(RES_TYPE_ID), map.get(PROPERTY_ID), NameMapDataType.PROPERTY);
                exnameIdMap.put("r" + map.get(RES_TYPE_ID) + "_p" + map.get(PROPERTY_ID), nameMapBean);
            } else {
                NameMapBean nameMapBean =
                        new NameMapBean(map.get(RES_TYPE_ID), map.get(OCONDTION_ID), NameMapDataType.OCONDITION);
                exnameIdMap.put("r" + map.get(RES_TYPE_ID) + "_o" + map.get(OCONDTION_ID), nameMapBean);
            }
        }
        return exnameIdMap;
    }

    /**
     * If a header name repeats, its last column index wins.
     */
    public static Map<String, Integer> getIndexMap(String headerLineStr) {
        List<String> dbHeadList = splitLineStr(headerLineStr);
        Map<String, Integer> indexMap = new HashMap<>();
        for (int i = 0; i < dbHeadList.size(); i++) {
            indexMap.put(dbHeadList.get(i), i);
        }
        return indexMap;
    }

    /**
     * res_ins_id and every key in codeNameMap must be header columns; a missing one gives null
     * from indexMap, and unboxing it throws NullPointerException. Only PROPERTY beans go to
     * properties; indicators and conditions both go to indicators.
     */
    public static ObjectInfo lineStr2Object(Map<String, NameMapBean> codeNameMap, Map<String, Integer> indexMap,
                                            List<String> lineData) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.setObjID(lineData.get(indexMap.get(RES_INS_ID)));
        Map<String, Object> properties = new HashMap<>();
        Map<String, Object> indicators = new HashMap<>();
        String key = "";
        for (Map.Entry<String, NameMapBean> entry : codeNameMap.entrySet()) {
            key = entry.getKey();
            String value = lineData.get(indexMap.get(key));
            if (FILEEMTPYVALUE.equals(value)) {
                value = null;
            }
            NameMapBean nameMapBean = entry.getValue();
            if (nameMapBean.getType().getId() == (NameMapDataType.PROPERTY.getId())) {
                properties.put(nameMapBean.getId(), value);
            } else {
                indicators.put(nameMapBean.getId(), value);
            }
        }
        objectInfo.setProperties(properties);
        objectInfo.setIndicators(indicators);
        return objectInfo;
    }

    /**
     * An empty or null line gives 0. Otherwise time_id must be a decimal long, or parseLong
     * throws.
     */
    public static long getTimeIDfromLineData(Map<String, Integer> indexMap, List<String> lineData) {
        if (lineData == null || lineData.isEmpty()) {
            return 0;
        }
        return Long.parseLong((lineData.get(indexMap.get(TIME_ID))));
    }

}
