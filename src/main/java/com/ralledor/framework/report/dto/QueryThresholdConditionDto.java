/*
 * Holds a query condition read from JSON: a resource type ID, an object ID and two lists of IDs
 * (properties and indicators), bound to snake_case keys such as res_type_id. Unknown JSON keys are
 * ignored instead of failing deserialization.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 同环比调用自愈查询条件
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryThresholdConditionDto {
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
    private List<String> properties;

    /**
     * 指标ID列表
     */
    @JsonProperty("indicators")
    private List<String> indicators;

    public String getResTypeID() {
        return resTypeID;
    }

    public String getObjID() {
        return objID;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes are seen by
     * this object; the value is null if the setter never ran.
     */
    public List<String> getProperties() {
        return properties;
    }

    public List<String> getIndicators() {
        return indicators;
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
    public void setProperties(List<String> properties) {
        this.properties = properties;
    }

    @JsonProperty("indicators")
    public void setIndicators(List<String> indicators) {
        this.indicators = indicators;
    }
}
