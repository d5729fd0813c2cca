/*
 * Stand-in for the platform's history data-query model (the order of a request): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.req;

import lombok.Data;

@Data
public class Order {

    private String type;

    private Column column;
}
