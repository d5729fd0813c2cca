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
     * DataUnitConfig and TimeAdapter declare the same getDataSourceName accessor, so one name can
     * tie a unit config and a time adapter to this data source.
     */
    public abstract String getDataSourceName();

    public abstract String getModuleName();

    public abstract List<KVPair> getSupportResList();

    public abstract List<String> getRelativeRes(String paramString);

    /**
     * Returns result rows as objects; queryDataCSV takes the same two arguments plus one more
     * string and returns a single String instead.
     */
    public abstract List<QueryResultDto> queryData(QueryConditionDto paramQueryConditionDto, List<String> paramList);

    public abstract String queryDataCSV(QueryConditionDto paramQueryConditionDto, List<String> paramList, String paramString);

    /**
     * Takes two extra strings beyond queryData's arguments and returns the same row type.
     */
    public abstract List<QueryResultDto> query4KTopNData(QueryConditionDto paramQueryConditionDto, List<String> paramList, String paramString1, String paramString2);

    public abstract List<QueryThresholdDto> queryThresholdValue(List<QueryThresholdConditionDto> paramList);

    public abstract Resource getResByID(String paramString);

    /**
     * Overload of the one-string lookup that takes three strings.
     */
    public abstract Resource getResByID(String paramString1, String paramString2, String paramString3);

    public abstract List<DataPeriod> getPeriod();

    /**
     * The only analysis taking SameCompareReqDto, the same type as a report template's
     * query_condition; the other analyses take AnalyzeDataReqDto.
     */
    public abstract SameCompareRespDto analyzeSameCompare(SameCompareReqDto paramSameCompareReqDto, List<String> paramList);

    public abstract RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto paramAnalyzeDataReqDto, List<String> paramList);

    public abstract IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto paramAnalyzeDataReqDto, List<String> paramList);

    public abstract GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto paramAnalyzeDataReqDto, List<String> paramList);

    public abstract TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto paramAnalyzeDataReqDto, List<String> paramList);

    public abstract CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto paramAnalyzeDataReqDto, List<String> paramList);

    /**
     * The export work goes through the passed handler; the result comes back as a String.
     */
    public abstract String exportFile(String paramString, IExportAnalyzeDataHandler paramIExportAnalyzeDataHandler);
}
