package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import java.util.Map;

/**
 * @ClassName XCondition
 * @Description 报表XCondition
 */

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class XCondition {

    /**
     * 当前指标的名字
     */
    @JsonProperty("name")
    private String name;

    /**
     * 当前指标所属的资源类型
     */
    @JsonProperty("res_type_id")
    private String resTypeID;

    /**
     * 选中的指标ID
     */
    @JsonProperty("id")
    private String id;

    /**
     * 筛选条件
     */
    @JsonProperty("condition")
    private ConditionDto condition;

    /**
     * 公式
     */
    @JsonProperty("formula")
    private String formula;

    /**
     * 数据源的数据单位
     */
    @JsonProperty("dataunit")
    private String dataunit;

    /**
     * 当前指标是否可见，默认为可见
     */
    @JsonProperty("isVisible")
    private boolean visible = true;

    /**
     * 是否是分组的
     */
    @JsonProperty("isgroup")
    private boolean isgroup;

    /**
     * 数据精度
     */
    @JsonProperty("precision")
    private Integer precision;

    /**
     * 导出时的单位
     */
    @JsonProperty("exportunit")
    private String exportunit;

    /**
     * 默认单位
     */
    @JsonProperty("defaultUnit")
    private String defaultUnit;

    /**
     * 如果是枚举类则为枚举对应关系
     */
    @JsonProperty("enumeration")
    private Map<String,String> enumeration;
}
