/*
 * Pairs query results with comparison results in one response object; it has no Jackson
 * annotations, so its JSON names follow the getters (queryResult and result) under default naming.
 */
package com.ralledor.framework.report.dto;

import java.util.List;

/**
 * 环比前端返回的body
 *
 */
public class RingCompareRespDto {
    // 当前时间段的数据
    private List<QueryResultDto> queryResult;
    // 比较的结果
    private List<CompareDto> result;

    public List<QueryResultDto> getQueryResult() {
        return queryResult;
    }

    public List<CompareDto> getResult() {
        return result;
    }

    public void setQueryResult(List<QueryResultDto> queryResult) {
        this.queryResult = queryResult;
    }

    public void setResult(List<CompareDto> result) {
        this.result = result;
    }
}
