/*
 * Collects one comparison chart: a name, a list of x-axis timestamps, and for each object key a
 * data series and a display name. Callers fill it through addxAxis, putObjDataToMap and
 * putNameToMap. The same key links a series in datas to its label in objNames.
 */
package com.ralledor.framework.report.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对比图表定义
 *
 */
public class CompAnalyzeChart {
    private String           name;
    /**
     * Starts as an empty list so that addxAxis works without a prior setxAxis; after setxAxis,
     * later addxAxis calls append to the list that was passed in.
     */
    private List<Long>       xAxis    = new ArrayList<Long>();
    private Map<String, List<Object>> datas = new HashMap<String, List<Object>>();
    private Map<String, String>       objNames = new HashMap<String, String>();

    /**
     * Returns null for a key that was never put; calling putObjDataToMap with an existing key
     * replaces that key's series.
     */
    public List<Object> getObjData(String key) {
        return datas.get(key);
    }

    public void putObjDataToMap(String key, List<Object> data) {
        datas.put(key, data);
    }

    public String getObjNames(String key) {
        return objNames.get(key);
    }

    public void putNameToMap(String key, String name) {
        objNames.put(key, name);

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getxAxis() {
        return xAxis;
    }

    public void setxAxis(List<Long> xAxis) {
        this.xAxis = xAxis;
    }

    public void addxAxis(Long timemills) {
        this.xAxis.add(timemills);
    }

    public Map<String, List<Object>> getDatas() {
        return datas;
    }

    /**
     * setDatas and setObjNames install the caller's map, so a null argument makes the matching get
     * and put helpers throw NullPointerException.
     */
    public void setDatas(Map<String, List<Object>> datas) {
        this.datas = datas;
    }

    public Map<String, String> getObjNames() {
        return objNames;
    }

    public void setObjNames(Map<String, String> objNames) {
        this.objNames = objNames;
    }

}
