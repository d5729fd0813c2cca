/*
 * Stand-in for the platform's history data-query model (one row of a result): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.data.history;

import java.util.Map;

import lombok.Data;

@Data
public class Row {

    private String resId;

    private Map<String, Object> data;

    private Map<String, Object> inventory;
}
