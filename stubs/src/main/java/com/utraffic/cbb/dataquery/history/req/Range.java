/*
 * Stand-in for the platform's history data-query model (the row range of a request): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.req;

import lombok.Data;

@Data
public class Range {

    private int start;

    private int end;
}
