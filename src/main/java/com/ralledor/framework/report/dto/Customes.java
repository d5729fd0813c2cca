/*
 * Binds one entry of the customes array shown above: the target column in value, a ConditionDto,
 * and a free-form extParams map. Because the map is typed String to Object, values such as effect,
 * izTemplateCol and the nested nameMap arrive as Jackson's default number, boolean and map types.
 * Unknown keys are ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * "customes": [
 * {
 * "value":"segment_name",  关注列
 * "condition": {           条件
 * "op":"eq",
 * "left_op_obj":{"type":"double","value":"1.3"},
 * "right_op_obj":{"type":"double","value":"1.2"}
 * },
 * "extParams":{            扩展参数
 * "backgroundColor":"#FF0000", 背景颜色
 * "fontColor":"#00FF00",    字体颜色
 * "effect":1,              特效
 * "izTemplateCol":false,
 * "nameMap":{
 * "fontColor":"字体颜色",    中文描述
 * "backgroundColor":"背景"
 * }
 * }
 * }
 * ]
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Customes {
    /**
     * All three fields start null, and an entry without condition or extParams leaves them null,
     * so readers must check before use.
     */
    @JsonProperty("value")
    private String               value     = null;
    @JsonProperty("condition")
    private ConditionDto         condition = null;
    @JsonProperty("extParams")
    private Map<String, Object>  extParams = null;

    public String getValue() {
        return this.value;
    }

    public ConditionDto getCondition() {
        return this.condition;
    }

    public Map<String, Object> getExtParams() {
        return this.extParams;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("condition")
    public void setCondition(ConditionDto condition) {
        this.condition = condition;
    }

    @JsonProperty("extParams")
    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }
}
