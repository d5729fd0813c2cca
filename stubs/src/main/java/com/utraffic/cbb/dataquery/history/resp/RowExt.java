/*
 * Stand-in for the platform's history data-query model (one answered row): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.dataquery.history.resp;

import java.util.Map;

import lombok.Data;

@Data
public class RowExt {

    private String resId;

    private Map<String, Object> data;

    private Map<String, Object> inventory;
}
