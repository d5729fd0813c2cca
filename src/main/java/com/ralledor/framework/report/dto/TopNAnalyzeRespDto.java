/*
 * Wraps one list of QueryResultDto entries, exposed under default Jackson naming as result.
 */
package com.ralledor.framework.report.dto;

import java.util.List;

/**
 * 排名前端返回的body
 *
 */
public class TopNAnalyzeRespDto {
    // 排名结果
    private List<QueryResultDto> result;

    public List<QueryResultDto> getResult() {
        return result;
    }

    public void setResult(List<QueryResultDto> result) {
        this.result = result;
    }
}
