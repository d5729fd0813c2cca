/*
 * Objects found at one time, bound to the JSON keys time, latestDate and data. latestDate is
 * primitive and defaults to 0.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * 查询结果：一个时间点的对象列表
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class QueryResultDto {
    @JsonProperty("time")
    private Long time;
    @JsonProperty("latestDate")
    private long latestDate;
    @JsonProperty("data")
    private List<ObjectInfo> data;

    /**
     * Lombok generates no setter whose name already exists, so this long-taking method is the only
     * setTime, and time cannot be set back to null through it.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
