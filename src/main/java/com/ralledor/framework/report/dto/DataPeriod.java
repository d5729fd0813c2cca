/*
 * Describes one data period bound from JSON: the period identifier, a display label, an interval
 * and a history count, with unknown keys ignored. interval is a long and history an int; both
 * default to 0 when the JSON omits them, which cannot be told apart from an explicit 0. @Data adds
 * equals, hashCode and toString.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DataPeriod {
    @JsonProperty("period")
    private String period;
    @JsonProperty("label")
    private String label;
    @JsonProperty("interval")
    private long interval;
    @JsonProperty("history")
    private int history;

    public String getPeriod() {
        return this.period;
    }

    public String getLabel() {
        return this.label;
    }

    public long getInterval() {
        return this.interval;
    }

    public int getHistory() {
        return this.history;
    }

    @JsonProperty("period")
    public void setPeriod(String period) {
        this.period = period;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    @JsonProperty("interval")
    public void setInterval(long interval) {
        this.interval = interval;
    }

    @JsonProperty("history")
    public void setHistory(int history) {
        this.history = history;
    }

}
