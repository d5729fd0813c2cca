/*
 * Stand-in for the platform's history data-query model (a history data request): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.data.history;

import com.utraffic.cbb.dataquery.history.req.Order;

import java.util.List;

import lombok.Data;

@Data
public class HistoryDataReq {

    private String type;

    private long startTime;

    private long endTime;

    private String period;

    private List<String> properties;

    private List<String> indicators;

    private String filter;

    private Order order;

    private RecordRange range;
}
