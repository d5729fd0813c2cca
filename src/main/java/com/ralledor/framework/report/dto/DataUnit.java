/*
 * Describes one unit step bound from JSON: nextRate binds to rate, nextUnit binds to unit, and
 * defaultExportUnit is a flag. Unknown keys are ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 单位管理
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DataUnit {
    /**
     * When nextRate is absent, rate defaults to 1.0 and defaultExportUnit defaults to false, while
     * unit stays null.
     */
    @JsonProperty("nextRate")
    private double  rate = 1.0D;
    @JsonProperty("nextUnit")
    private String  unit;
    @JsonProperty("defaultExportUnit")
    private boolean defaultExportUnit = false;//导出报告时是否为默认单位

    /**
     * The explicit no-argument constructor lets Jackson create the instance before calling the
     * annotated setters.
     */
    public DataUnit() {
    }

    public double getRate() {
        return this.rate;
    }

    public String getUnit() {
        return this.unit;
    }

    public boolean isDefaultExportUnit() {
        return this.defaultExportUnit;
    }

    @JsonProperty("nextRate")
    public void setRate(double rate) {
        this.rate = rate;
    }

    @JsonProperty("nextUnit")
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @JsonProperty("defaultExportUnit")
    public void setDefaultExportUnit(boolean defaultExportUnit) {
        this.defaultExportUnit = defaultExportUnit;
    }
}
