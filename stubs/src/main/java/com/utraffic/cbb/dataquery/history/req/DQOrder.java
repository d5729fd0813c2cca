/*
 * Stand-in for the platform's history data-query model (the order of a data query): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.req;

import java.util.List;

import lombok.Data;

@Data
public class DQOrder {

    private String orderType;

    private List<Column> orderColumn;
}
