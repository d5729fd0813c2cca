/*
 * Stand-in for the platform's history data-query model (the history service's answer, carrying its rows): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.resp;

import java.util.List;

import lombok.Data;

@Data
public class HistoryDQResponse {

    private List<ResultExt> results;

    private String pageToken;
}
