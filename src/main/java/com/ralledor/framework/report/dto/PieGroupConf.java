/*
 * Settings for grouping pie chart data: the property to group by, an optional preset list of group
 * values, and a map from group value to display name, with unknown JSON fields ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * 饼图应用查询条件和分类时使用
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PieGroupConf {

    private String groupByProperty;//饼图的分类字段
    /**
     * Starts null, so code reading it must handle the case where the JSON gives no presets.
     */
    private List<String> presettingGroups = null;//预设内容
    private Map<String, String> groupsNameMap;//显示的名称

    /**
     * With no JsonProperty annotations, Jackson binds JSON keys through these getter and setter
     * names, so renaming one changes its JSON key.
     */
    public String getGroupByProperty() {
        return groupByProperty;
    }

    public List<String> getPresettingGroups() {
        return presettingGroups;
    }

    public Map<String, String> getGroupsNameMap() {
        return groupsNameMap;
    }

    public void setGroupByProperty(String groupByProperty) {
        this.groupByProperty = groupByProperty;
    }

    public void setPresettingGroups(List<String> presettingGroups) {
        this.presettingGroups = presettingGroups;
    }

    public void setGroupsNameMap(Map<String, String> groupsNameMap) {
        this.groupsNameMap = groupsNameMap;
    }
}
