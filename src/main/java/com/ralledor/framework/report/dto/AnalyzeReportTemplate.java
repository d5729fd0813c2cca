/*
 * Holds one analysis report template as bound from JSON: its name, the data source descriptor,
 * chart type, time zone fields, format, a query condition, and lists of string maps for name
 * mapping, links and formulas. Jackson binds each field through its @JsonProperty name, which
 * differs from the Java name for chart_type, query_condition, namemap and def_link. Every field
 * starts null, so a property missing from the JSON stays null.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * 分析报告模板定义
 */
public class AnalyzeReportTemplate {
    //模版配置字段：项目顺序
    @JsonProperty("name")
    private String name = null;
    /**
     * The data source is described by name, base URL and module name; see DsDescDto.
     */
    @JsonProperty("ds")
    private DsDescDto ds = null;
    @JsonProperty("chart_type")
    private String chartType = null;

    /**
     * The timeZong and timeZoneOffset values are both stored as raw strings and are not parsed
     * here.
     */
    @JsonProperty("timeZong")
    private String timeZong = null;

    @JsonProperty("timeZoneOffset")
    private String timeZoneOffset = null;

    @JsonProperty("format")
    private String format = null;

    /**
     * The query condition is deserialized as SameCompareReqDto, so the template JSON must match
     * that type's properties.
     */
    @JsonProperty("query_condition")
    private SameCompareReqDto queryCondition = null;

    /**
     * namemap, link and formula are each a list of string-to-string maps; this class does not
     * interpret their keys.
     */
    @JsonProperty("namemap")
    private List<Map<String, String>> nameMap = null;

    /**
     * def_link holds a single link string, kept separately from the list in link.
     */
    @JsonProperty("def_link")
    private String defaultLink = null;
    @JsonProperty("link")
    private List<Map<String, String>> link = null;

    @JsonProperty("formula")
    private List<Map<String, String>> formula = null;

    //环比日期的chart展现的周期或上报周期标签
    @JsonProperty("periodLabel")
    private String periodLabel = null;

    public String getPeriodLable() {
        return this.periodLabel;
    }

    public void setPeriodLable(String label) {
        this.periodLabel = label;
    }


    public String getName() {
        return this.name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public DsDescDto getDs() {
        return this.ds;
    }

    @JsonProperty("ds")
    public void setDs(DsDescDto ds) {
        this.ds = ds;
    }

    public String getChartType() {
        return this.chartType;
    }

    @JsonProperty("chart_type")
    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getTimeZong() {
        return this.timeZong;
    }

    @JsonProperty("timeZong")
    public void setTimeZong(String timeZong) {
        this.timeZong = timeZong;
    }

    public String getTimeZoneOffset() {
        return this.timeZoneOffset;
    }

    @JsonProperty("timeZoneOffset")
    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getFormat() {
        return this.format;
    }

    @JsonProperty("format")
    public void setFormat(String format) {
        this.format = format;
    }


    public SameCompareReqDto getQueryCondition() {
        return this.queryCondition;
    }


    @JsonProperty("query_condition")
    public void setQueryCondition(SameCompareReqDto queryCondition) {
        this.queryCondition = queryCondition;
    }

    public List<Map<String, String>> getNameMap() {
        return this.nameMap;
    }


    @JsonProperty("namemap")
    public void setNameMap(List<Map<String, String>> nameMap) {
        this.nameMap = nameMap;
    }

    public String getDefaultLink() {
        return this.defaultLink;
    }

    @JsonProperty("def_link")
    public void setDefaultLink(String defaultLink) {
        this.defaultLink = defaultLink;
    }

    public List<Map<String, String>> getLink() {
        return this.link;
    }

    @JsonProperty("link")
    public void setLink(List<Map<String, String>> link) {
        this.link = link;
    }

    public List<Map<String, String>> getFormula() {
        return this.formula;
    }

    @JsonProperty("formula")
    public void setFormula(List<Map<String, String>> formula) {
        this.formula = formula;
    }

}
