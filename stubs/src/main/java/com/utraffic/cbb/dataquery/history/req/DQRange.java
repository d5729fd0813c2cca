/*
 * Stand-in for the platform's history data-query model (the row range of a data query): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.req;

import lombok.Data;

@Data
public class DQRange {

    private int startIndex;

    private int endIndex;
}
