/*
 * Stand-in for the platform's history data-query model (a history query request): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.req;

import java.util.List;

import lombok.Data;

@Data
public class Request {

    private String type;

    private long startTime;

    private long endTime;

    private String period;

    private List<String> properties;

    private List<String> indicators;

    private String startItr;

    private String filter;

    private Order order;

    private Range range;
}
