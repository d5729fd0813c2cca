/*
 * Binds the condition object shown in the class comment: an operator string plus left and right
 * operands. Unknown keys are ignored, and @Data adds equals, hashCode and toString alongside the
 * hand-written accessors.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * "condition": {
 * "op":"eq",
 * "left_op_obj":{"type":"double","value":"1.3"},
 * "right_op_obj":{"type":"double","value":"1.2"}
 * },
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ConditionDto {
    /**
     * No set of allowed operators is checked here; any string is accepted.
     */
    @JsonProperty("op")
    private String operator;
    @JsonProperty("left_op_obj")
    private Object leftOpObject;
    @JsonProperty("right_op_obj")
    private Object rightOpObject;

    public String getOperator() {
        return this.operator;
    }

    public Object getLeftOpObject() {
        return this.leftOpObject;
    }

    public Object getRightOpObject() {
        return this.rightOpObject;
    }

    @JsonProperty("op")
    public void setOperator(String operator) {
        this.operator = operator;
    }

    @JsonProperty("left_op_obj")
    public void setLeftOpObject(Object leftOpObject) {
        this.leftOpObject = leftOpObject;
    }

    @JsonProperty("right_op_obj")
    public void setRightOpObject(Object rightOpObject) {
        this.rightOpObject = rightOpObject;
    }
}
