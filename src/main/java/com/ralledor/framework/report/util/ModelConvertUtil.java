/*
 * Converts data-query response results and rows into the plain history Result and Row types,
 * copying the time and each row's resource id, data and inventory.
 */
package com.ralledor.framework.report.util;

import com.utraffic.cbb.data.history.Result;
import com.utraffic.cbb.data.history.Row;
import com.utraffic.cbb.dataquery.history.resp.ResultExt;
import com.utraffic.cbb.dataquery.history.resp.RowExt;

public class ModelConvertUtil {

    /**
     * A null input yields an empty Result rather than null, and a null row list adds no rows.
     */
    public static Result resultConvert(ResultExt rs) {
        Result result = new Result();
        if (null != rs) {
            result.setTime(rs.getTime());
            if (null != rs.getRows()) {
                for (RowExt rowExt : rs.getRows()) {
                    result.addRow(rowConvert(rowExt));
                }
            }
        }
        return result;
    }

    public static Row rowConvert(RowExt rowExt) {
        Row row = new Row();
        if (null != rowExt) {
            row.setResId(rowExt.getResId());
            row.setData(rowExt.getData());
            row.setInventory(rowExt.getInventory());
        }
        return row;
    }
}
