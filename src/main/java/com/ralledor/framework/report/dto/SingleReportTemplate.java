package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * @ClassName SingleReportTemplate
 * @Description 单个报表模型
 */
@Data
public class SingleReportTemplate {
    /**
     * 当前报表名字
     */
    @JsonProperty("name")
    private String name;

    /**
     * 数据源
     */
    @JsonProperty("ds")
    private DsDescDto ds;

    /**
     * 报表的图表类型
     */
    @JsonProperty("chart_type")
    private String chartType;

    /**
     * 当前报表的查询条件
     */
    @JsonProperty("query_condition")
    private QueryConditionDto queryCondition;

    /**
     * 当前报表的命名映射 key是id，value是name
     */
    @JsonProperty("namemap")
    private List<Map<String,String>> nameMap;

    /**
     * 默认的连接
     */
    @JsonProperty("def_link")
    private String defaultLink;

    /**
     * 报表跳转的连接
     */
    @JsonProperty("link")
    private List<Map<String,String>> link;

    /**
     * 公式指标列表
     */
    @JsonProperty("formula")
    private List<Map<String,String>> formula;

    /**
     * 周期标签
     */
    @JsonProperty("periodLabel")
    private String periodLabel;

    /**
     * 报表模板的ID
     */
    @JsonProperty("templateId")
    private String templateId;
}
