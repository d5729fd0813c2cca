/*
 * Wraps a single list of QueryResultDto objects, exposed through a plain getter and setter that
 * neither copy nor check it.
 */
package com.ralledor.framework.report.dto;

import java.util.List;

public class IndicatorCompRespDto {
    private List<QueryResultDto> result;

    public List<QueryResultDto> getResult() {
        return result;
    }

    public void setResult(List<QueryResultDto> result) {
        this.result = result;
    }
}
