/*
 * Binds a resource's object ID and name from JSON, mapping the key obj_id onto objID and skipping
 * any other keys.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 资源描述
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class Resource {
    @JsonProperty("obj_id")
    private String objID;
    @JsonProperty("name")
    private String name;
}
