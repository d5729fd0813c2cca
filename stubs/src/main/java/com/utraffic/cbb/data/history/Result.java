/*
 * Stand-in for the platform's history data model (the rows of one time): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.data.history;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Result {

    private long time;

    private List<Row> rows = new ArrayList<>();

    public void addRow(Row row) {
        rows.add(row);
    }
}
