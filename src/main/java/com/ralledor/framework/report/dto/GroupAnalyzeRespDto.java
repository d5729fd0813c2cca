/*
 * Wraps the list of query results returned by a group analysis.
 */
package com.ralledor.framework.report.dto;

import java.util.List;

public class GroupAnalyzeRespDto {
    private List<QueryResultDto> result;

    public List<QueryResultDto> getResult() {
        return this.result;
    }

    public void setResult(List<QueryResultDto> result) {
        this.result = result;
    }
}
