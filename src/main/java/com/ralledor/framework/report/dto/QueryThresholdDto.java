/*
 * Holds threshold data under the same four JSON keys as QueryThresholdConditionDto, but properties
 * and indicators are maps from an ID string to a list of values instead of plain ID lists. It has
 * no ignoreUnknown annotation, so whether extra JSON keys fail depends on the ObjectMapper's
 * settings.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * 自愈查询阈值结构体
 *
 */
public class QueryThresholdDto {
    /**
     * 资源类型ID
     */
    @JsonProperty("res_type_id")
    private String resTypeID;

    /**
     * 资源ID
     */
    @JsonProperty("obj_id")
    private String objID;

    /**
     * 属性ID列表
     */
    @JsonProperty("properties")
    private Map<String,List<Object>> properties;

    /**
     * 指标ID列表
     */
    @JsonProperty("indicators")
    private Map<String,List<Object>> indicators;

    public String getResTypeID() {
        return resTypeID;
    }

    public String getObjID() {
        return objID;
    }

    /**
     * Returns the live map; because its values are untyped List<Object>, Jackson fills them with
     * whatever JSON types appear, such as strings, numbers or nested maps.
     */
    public Map<String, List<Object>> getProperties() {
        return this.properties;
    }

    public Map<String, List<Object>> getIndicators() {
        return this.indicators;
    }

    @JsonProperty("res_type_id")
    public void setResTypeID(String resTypeID) {
        this.resTypeID = resTypeID;
    }

    @JsonProperty("obj_id")
    public void setObjID(String objID) {
        this.objID = objID;
    }

    @JsonProperty("properties")
    public void setProperties(Map<String, List<Object>> properties) {
        this.properties = properties;
    }

    @JsonProperty("indicators")
    public void setIndicators(Map<String, List<Object>> indicators) {
        this.indicators = indicators;
    }
}
