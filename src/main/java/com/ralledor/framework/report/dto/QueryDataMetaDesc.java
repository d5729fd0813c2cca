/*
 * Holds a resource type ID and two string lists bound from the JSON keys res_type_id,
 * res_prop_list and res_indid_list. They start as an empty string and empty lists, so a missing
 * key leaves them empty rather than null.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lombok adds only getters; the hand-written setters below carry the same JSON names so Jackson
 * writes through them.
 */
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryDataMetaDesc {
    @JsonProperty("res_type_id")
    private String resType = "";

    @JsonProperty("res_prop_list")
    private List<String> resProperty = new ArrayList<>();

    @JsonProperty("res_indid_list")
    private List<String> resIndicator = new ArrayList<>();

    /**
     * An explicit JSON null is passed straight through and replaces the empty default.
     */
    @JsonProperty("res_type_id")
    public void setResType(String resType) {
        this.resType = resType;
    }

    @JsonProperty("res_prop_list")
    public void setResProperty(List<String> resProperty) {
        this.resProperty = resProperty;
    }

    @JsonProperty("res_indid_list")
    public void setResIndicator(List<String> resIndicator) {
        this.resIndicator = resIndicator;
    }
}
