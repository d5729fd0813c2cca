/*
 * Defines the operations a report data source provides: its name and module, the resource types it
 * supports and their related resources, row and CSV queries, threshold values, resource lookup,
 * available periods, comparison and ranking analyses, and export through a handler. Each analysis
 * method takes a request DTO plus a requiredKeyList and returns a response DTO specific to that
 * analysis. Only analyzeSameCompare takes SameCompareReqDto; the other analyses take
 * AnalyzeDataReqDto.
 */
package com.ralledor.framework.report.datasource;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.QueryThresholdConditionDto;
import com.ralledor.framework.report.dto.QueryThresholdDto;
import com.ralledor.framework.report.dto.Resource;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;

import java.util.List;

/**
 * 数据源接口
 *
 */
public abstract interface DataSource {

    /**
     * TimeAdapter and DataUnitConfig declare the same getDataSourceName signature, so this name
     * string is the one value the three interfaces have in common.
     */
    public abstract String getDataSourceName();

    public abstract String getModuleName();

    /**
     * Supported resources come back as KVPair entries, while getRelativeRes returns plain strings
     * for a single resource type ID.
     */
    public abstract List<KVPair> getSupportResList();

    public abstract List<String> getRelativeRes(String resTypeID);

    public abstract List<QueryResultDto> queryData(QueryConditionDto queryParams, List<String> requiredKeyList);

    /**
     * Takes an output path in addition to the query arguments and returns a String instead of
     * result rows.
     */
    public abstract String queryDataCSV(QueryConditionDto queryParams, List<String> requiredKeyList, String path);

    /**
     * Adds a type and a reportID to the queryData arguments and returns the same row type.
     */
    public abstract List<QueryResultDto> query4KTopNData(QueryConditionDto queryParams, List<String> requiredKeyList, String type, String reportID);

    public abstract List<QueryThresholdDto> queryThresholdValue(List<QueryThresholdConditionDto> queryParams);

    public abstract Resource getResByID(String resID);

    /**
     * This overload adds a data source name and a model type to the ID lookup.
     */
    public abstract Resource getResByID(String resID, String dsName, String modelType);

    public abstract List<DataPeriod> getPeriod();

    public abstract SameCompareRespDto analyzeSameCompare(SameCompareReqDto queryParam, List<String> requiredKeyList);

    public abstract RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto queryParam, List<String> requiredKeyList);

    public abstract IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto queryParam, List<String> requiredKeyList);

    public abstract GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto queryParam, List<String> requiredKeyList);

    public abstract TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto queryParam, List<String> requiredKeyList);

    public abstract CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto queryParam, List<String> requiredKeyList);

    public abstract String exportFile(String dsName, IExportAnalyzeDataHandler analyzeExportHandler);
}
