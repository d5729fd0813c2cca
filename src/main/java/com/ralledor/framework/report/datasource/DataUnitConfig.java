/*
 * Exposes unit settings as a two-level string-keyed map ending in DataUnit entries, together with
 * the name of the data source they belong to.
 */
package com.ralledor.framework.report.datasource;

import com.ralledor.framework.report.dto.DataUnit;

import java.util.Map;

/**
 * 单位管理接口
 *
 */
public abstract interface DataUnitConfig {

    public abstract Map<String, Map<String, DataUnit>> getConfigs();

    public abstract String getDataSourceName();
}
