/*
 * JSON-bound holder for one resource type id, read from the key res_type_id. Unknown keys are
 * ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * OCondition中bases的元素
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class Bases {
    @JsonProperty("res_type_id")
    private String resTypeID;
}
