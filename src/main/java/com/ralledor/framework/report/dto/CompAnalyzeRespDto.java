/*
 * Carries a cross-object comparison result: the result rows as QueryResultDto, and
 * CompAnalyzeChart instances keyed by string.
 */
package com.ralledor.framework.report.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 横向对比返回结果
 *
 */
public class CompAnalyzeRespDto {
    /**
     * result stays null until setResult is called, while chartDatas starts as an empty HashMap.
     */
    private List<QueryResultDto> result;
    private Map<String, CompAnalyzeChart> chartDatas = new HashMap<String, CompAnalyzeChart>();

    /**
     * Replaces any chart already stored under the same key.
     */
    public void putChartDataToMap(String key, CompAnalyzeChart data) {
        chartDatas.put(key, data);
    }

    public List<QueryResultDto> getResult() {
        return result;
    }

    public Map<String, CompAnalyzeChart> getChartDatas() {
        return chartDatas;
    }

    public void setResult(List<QueryResultDto> result) {
        this.result = result;
    }

    public void setChartDatas(Map<String, CompAnalyzeChart> chartDatas) {
        this.chartDatas = chartDatas;
    }

}
