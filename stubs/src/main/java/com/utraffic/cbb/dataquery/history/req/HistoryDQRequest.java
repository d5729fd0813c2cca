/*
 * Stand-in for the platform's history data-query model (the data query sent to the history service): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.req;

import java.util.List;

import lombok.Data;

@Data
public class HistoryDQRequest {

    private String resSpecType;

    private long startTime;

    private long endTime;

    private String period;

    private List<String> invProperties;

    private List<String> indicators;

    private String pageToken;

    private String dqFilter;

    private DQOrder order;

    private DQRange range;
}
