/*
 * Jackson-mapped snapshot of one object: its type and object ids plus open maps of properties,
 * indicators, extra data, key mappings and threshold status, with unknown JSON fields ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ObjectInfo {

    /**
     * These ids use the snake_case keys res_type_id and obj_id, unlike the restypeid and objid
     * keys that ObjectID reads.
     */
    @JsonProperty("res_type_id")
    private String resTypeID;
    @JsonProperty("obj_id")
    private String objID;
    /**
     * Values are typed Object, so Jackson fills them with its default types, such as strings,
     * numbers, booleans, lists or nested maps.
     */
    @JsonProperty("properties")
    private Map<String,Object> properties;
    @JsonProperty("indicators")
    private Map<String,Object> indicators;
    @JsonProperty("ext")
    private Map<String,Object> ext;
    @JsonProperty("keyMap")
    private Map<String,String> keyMap;
    @JsonProperty("area")
    private String area;
    @JsonProperty("thresStatus")
    private Map<String,Object> thresStatus;


}
