/*
 * Stand-in for the platform's history data-query model (a column to order by): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.req;

import lombok.Data;

@Data
public class Column {

    private String name;
}
