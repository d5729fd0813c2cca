/*
 * Stand-in for the platform's history data-query model (the answered rows of one time): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.resp;

import java.util.List;

import lombok.Data;

@Data
public class ResultExt {

    private long time;

    private List<RowExt> rows;
}
