/*
 * Extends AnalyzeDataReqDto with two time ranges, a current one and an earlier one, each held as a
 * pair of long bounds.
 */
package com.ralledor.framework.report.dto;

/**
 * 同比前端传输的body
 *
 */

public class SameCompareReqDto extends AnalyzeDataReqDto {
    /**
     * 最新时间段的开始时间
     */
    private long curDateFrom = -1;

    /**
     * 最新时间段的结束时间
     */
    private long curDateTo = -1;

    /**
     * 上一个时间段的开始时间
     */
    private long preDateFrom = -1;

    /**
     * 上一个时间段的结束时间
     */
    private long preDateTo = -1;

    /**
     * Every bound starts at -1 and keeps that value until its setter runs, so a request that never
     * sets curDateFrom returns -1 here; nothing in this class checks that from precedes to.
     */
    public long getCurDateFrom() {
        return curDateFrom;
    }

    public long getCurDateTo() {
        return curDateTo;
    }

    public long getPreDateFrom() {
        return preDateFrom;
    }

    public long getPreDateTo() {
        return preDateTo;
    }

    public void setCurDateFrom(long curDateFrom) {
        this.curDateFrom = curDateFrom;
    }

    public void setCurDateTo(long curDateTo) {
        this.curDateTo = curDateTo;
    }

    public void setPreDateFrom(long preDateFrom) {
        this.preDateFrom = preDateFrom;
    }

    public void setPreDateTo(long preDateTo) {
        this.preDateTo = preDateTo;
    }
}
