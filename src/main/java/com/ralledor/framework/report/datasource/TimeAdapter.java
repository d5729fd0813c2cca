/*
 * Reports, per data source, the latest available time as a long for a resource type and period,
 * optionally narrowed by a query condition.
 */
package com.ralledor.framework.report.datasource;

import com.ralledor.framework.report.dto.QueryConditionDto;

/**
 * 数据源时间同步
 *
 */
public abstract interface TimeAdapter {

    public abstract String getDataSourceName();

    public abstract long getLatestDateTime(String resTypeID, String period);

    public abstract long getLatestDateTime(String resTypeID, String period, QueryConditionDto queryParams);
}
