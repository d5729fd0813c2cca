/*
 * Carries three lists in one response: query results for the current period, those for the earlier
 * period (named perResult), and comparison results. It has no annotations, so default Jackson
 * naming yields curResult, perResult and result.
 */
package com.ralledor.framework.report.dto;

import java.util.List;

/**
 * 同比前端返回的body
 *
 */
public class SameCompareRespDto {
    // 当前时间段的数据
    private List<QueryResultDto> curResult;
    // 上一时间段的数据
    private List<QueryResultDto> perResult;
    // 比较的结果
    private List<CompareDto> result;

    public List<QueryResultDto> getCurResult() {
        return curResult;
    }

    public List<QueryResultDto> getPerResult() {
        return perResult;
    }

    public List<CompareDto> getResult() {
        return result;
    }

    public void setCurResult(List<QueryResultDto> curResult) {
        this.curResult = curResult;
    }

    public void setPerResult(List<QueryResultDto> perResult) {
        this.perResult = perResult;
    }

    public void setResult(List<CompareDto> result) {
        this.result = result;
    }
}
