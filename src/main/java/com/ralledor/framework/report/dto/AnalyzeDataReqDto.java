/*
 * Analysis request body: every QueryConditionDto field plus a groupBy list read from the JSON key
 * groupBy. Unknown JSON keys are ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 分析请求的body：查询条件加分组字段
 *
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyzeDataReqDto extends QueryConditionDto {

    @JsonProperty("groupBy")
    private List<String> groupBy;
}
