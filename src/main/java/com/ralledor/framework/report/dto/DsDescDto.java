/*
 * Describes how to reach a data source: the JSON keys name, baseURL and moduleName bind to dsName,
 * dsURL and moduleName, and each stays null until set. The class has no @JsonIgnoreProperties, so
 * with Jackson's default settings an unknown key makes deserialization fail.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 数据源服务链接描述
 *
 */
@Data
public class DsDescDto {
    @JsonProperty("name")
    private String dsName = null;
    @JsonProperty("baseURL")
    private String dsURL = null;
    @JsonProperty("moduleName")
    private String moduleName = null;

    public String getDsName() {
        return this.dsName;
    }

    public String getDsURL() {
        return this.dsURL;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    @JsonProperty("name")
    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    @JsonProperty("baseURL")
    public void setDsURL(String dsURL) {
        this.dsURL = dsURL;
    }

    @JsonProperty("moduleName")
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
