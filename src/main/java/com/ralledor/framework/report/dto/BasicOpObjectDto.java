/*
 * Binds an operand object from JSON that carries the res_type_id and prop_ind_id strings.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped instead of causing deserialization to fail, so extra keys in
 * the operand object are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicOpObjectDto {
    @JsonProperty("res_type_id")
    private String resTypeID = null;
    @JsonProperty("prop_ind_id")
    private String propIndiD = null;

    public String getResTypeID() {
        return this.resTypeID;
    }

    public String getPropIndiD() {
        return this.propIndiD;
    }

    @JsonProperty("res_type_id")
    public void setResTypeID(String resTypeID) {
        this.resTypeID = resTypeID;
    }

    @JsonProperty("prop_ind_id")
    public void setPropIndiD(String propIndiD) {
        this.propIndiD = propIndiD;
    }
}
