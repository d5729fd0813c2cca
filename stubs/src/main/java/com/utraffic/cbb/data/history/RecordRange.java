/*
 * Stand-in for the platform's history data-query model (the record range of a history request): a plain JSON-bindable bean.
 */
package com.utraffic.cbb.data.history;

import lombok.Data;

@Data
public class RecordRange {

    private long start;

    private long end;
}
