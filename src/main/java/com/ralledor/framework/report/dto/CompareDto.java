/*
 * Holds one comparison pair: a current point and a previous point, each with a long time, a Double
 * indicator value and an ObjectInfo, plus a Double named radio. The values are only stored;
 * nothing here computes radio from the two values, so the producer must set it.
 */
package com.ralledor.framework.report.dto;

/**
 * 比较结果
 *
 */

public class CompareDto {
    /**
     * The two times are primitive longs that default to 0, while the value, object and radio
     * fields are nullable wrappers that stay null until set.
     */
    private long curTime;
    private Double curIndValue;
    private ObjectInfo curObjecjInfo;
    private long preTime;
    private Double preIndValue;
    private ObjectInfo preObjecjInfo;
    private Double radio;

    public long getCurTime() {
        return this.curTime;
    }

    public Double getCurIndValue() {
        return this.curIndValue;
    }

    public ObjectInfo getCurObjecjInfo() {
        return this.curObjecjInfo;
    }

    public long getPreTime() {
        return this.preTime;
    }

    public Double getPreIndValue() {
        return this.preIndValue;
    }

    public ObjectInfo getPreObjecjInfo() {
        return this.preObjecjInfo;
    }

    public Double getRadio() {
        return this.radio;
    }

    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }

    public void setCurIndValue(Double curIndValue) {
        this.curIndValue = curIndValue;
    }

    public void setCurObjecjInfo(ObjectInfo curObjecjInfo) {
        this.curObjecjInfo = curObjecjInfo;
    }

    public void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    public void setPreIndValue(Double preIndValue) {
        this.preIndValue = preIndValue;
    }

    public void setPreObjecjInfo(ObjectInfo preObjecjInfo) {
        this.preObjecjInfo = preObjecjInfo;
    }

    public void setRadio(Double radio) {
        this.radio = radio;
    }

}
