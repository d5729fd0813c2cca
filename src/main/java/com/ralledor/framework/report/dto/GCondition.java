/*
 * Binds one JSON entry to fields through the Jackson annotations, with JSON key names such as
 * "res_type_id" mapped to Java fields. Unknown JSON keys are ignored rather than failing the
 * parse. Lombok generates the accessors.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class GCondition {
    @JsonProperty("name")
    private String name;
    @JsonProperty("res_type_id")
    private String resTypeID;
    @JsonProperty("id")
    private String id;
    @JsonProperty("condition")
    private ConditionDto condition;
    @JsonProperty("formula")
    private String formula;
    @JsonProperty("dataunit")
    private String dataunit;
    /**
     * If the JSON has no "isVisible" key, the field stays true.
     */
    @JsonProperty("isVisible")
    private boolean visible = true;
    @JsonProperty("precision")
    private Integer precision;
    @JsonProperty("exportunit")
    private String exportunit;
    @JsonProperty("defaultUnit")
    private String defaultUnit;
    @JsonProperty("datatype")
    private String datatype;
}
