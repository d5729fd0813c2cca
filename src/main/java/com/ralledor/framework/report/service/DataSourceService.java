/*
 * Keeps registries of data sources, time adapters and data unit configurations keyed by data
 * source name, and routes report queries and analyses to the data source registered under the
 * requested name. The regist methods must fill the maps before any lookup can find anything, and a
 * later entry with the same name replaces the earlier one. Most query methods return an empty list
 * or a new empty response when the name is unknown or the request is null, and pass the shared
 * required-key list on to the data source. queryData chooses a user-defined path or a period path.
 * On the period path it may move the query window to the latest available data through a time
 * adapter. It then rewrites enumerated property and indicator values into localized labels.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.Bases;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.QueryThresholdConditionDto;
import com.ralledor.framework.report.dto.QueryThresholdDto;
import com.ralledor.framework.report.dto.Resource;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceService {
	
    private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceService.class);
    
    //查询时必须返回的键
    private static final List<String> REQUIRED_KEY_LIST = new ArrayList<String>();
    
    static {
        // Passed to the data source by the queryData paths, queryDataCSV, query4KTopNData and the
        // analysis calls, so these two keys are requested on each of those calls.
        REQUIRED_KEY_LIST.add("showName");
        REQUIRED_KEY_LIST.add("obj_id");
    }

    
    /**
     * Data sources keyed by the name each one reports from getDataSourceName. Only
     * registDataSource fills it; the lookup and query methods read it.
     */
    protected Map<String, DataSource> dsMap = new HashMap<String, DataSource>();
    /**
     * Time adapters keyed by data source name. Only adjustTime reads it, and a name with no
     * adapter there makes adjustTime log and return -1.
     */
    protected Map<String, TimeAdapter> taMap = new HashMap<String, TimeAdapter>();
    /**
     * Data unit configurations keyed by data source name, read only by getDataUnitConfigs.
     */
    protected Map<String, DataUnitConfig> ducMap = new HashMap<String, DataUnitConfig>();
    
    /**
     * Returns the static list itself, not a copy, so a caller that adds or removes keys changes
     * what every later query asks for.
     */
    public static List<String> getRequiredKeyList() {
    	return REQUIRED_KEY_LIST;
    }
    
    /**
     * A null or empty name, an unknown data source, or a null list from the data source each give
     * a new empty list, so callers never receive null.
     */
    public List<KVPair> getResDescList(String dsname) {
        if(dsname == null || dsname.isEmpty())
            return new ArrayList<KVPair>();
        
        DataSource ds = this.getDataSource(dsname);
        if(ds != null) {
            List<KVPair> list = ds.getSupportResList();
            return list == null ? new ArrayList<KVPair>() : list;
        }
        
        return new ArrayList<KVPair>();
    }
    
    public Map<String, Map<String, DataUnit>> getDataUnitConfigs(String dsname) {
        if(dsname == null || dsname.isEmpty())
            return new HashMap<String, Map<String, DataUnit>>();
        
        // Reads ducMap, not dsMap, so a name can have unit configurations without a registered
        // data source, and the reverse.
        DataUnitConfig duc = ducMap.get(dsname);
        if(duc != null) {
            Map<String, Map<String, DataUnit>> dc = duc.getConfigs();
            return dc == null ? new HashMap<String, Map<String, DataUnit>>() : dc;
        }
        
        return new HashMap<String, Map<String, DataUnit>>();
    }
    
    /**
     * Each failed step yields a new empty Resource instead of null; resID itself is passed through
     * without a check.
     */
    public Resource getResByID(String dsname, String resID) {
        if(dsname == null || dsname.isEmpty()) {
            return new Resource();
        }
        
        DataSource ds = this.getDataSource(dsname);
        if(ds == null) {
            return new Resource();
        }
        
        Resource res = ds.getResByID(resID);
        return res == null ? new Resource() : res;
    }
    
    /**
     * Same fallbacks as the two-argument form, but the data source also receives its own name and
     * the model type.
     */
    public Resource getResByID(String dsname, String resID, String modelType) {
        if(dsname == null || dsname.isEmpty()) {
            return new Resource();
        }
        
        DataSource ds = this.getDataSource(dsname);
        if(ds == null) {
            return new Resource();
        }
        
        Resource res = ds.getResByID(resID, dsname, modelType);
        return res == null ? new Resource() : res;
    }
    
    /**
     * Each entry is keyed by its own getDataSourceName, so when two sources report the same name
     * only the later one in the list stays registered.
     */
    public void registDataSource(List<DataSource> dslist) {
        if(dslist == null || dslist.isEmpty()) return;
        
        Iterator<DataSource> itr = dslist.iterator();
        while(itr.hasNext()) {
            DataSource ds = itr.next();
            this.dsMap.put(ds.getDataSourceName(), ds);
        }
    }
    
    public void registTimeAdapter(List<TimeAdapter> list) {
        if(list == null || list.isEmpty()) return;
        
        Iterator<TimeAdapter> iter = list.iterator();
        while(iter.hasNext()) {
            TimeAdapter ta = iter.next();
            this.taMap.put(ta.getDataSourceName(), ta);
        }
    }
    
    public void registDataUnit(List<DataUnitConfig> list) {
        if(list == null || list.isEmpty()) return;
        
        Iterator<DataUnitConfig> iter = list.iterator();
        while(iter.hasNext()) {
            DataUnitConfig duc = iter.next();
            this.ducMap.put(duc.getDataSourceName(), duc);
        }
    }
    
    /**
     * Returns a fresh list that callers may modify; its order follows HashMap iteration and is not
     * stable.
     */
    public List<String> getAllDataSourceName() {
        if(this.dsMap.isEmpty()) {
            return new ArrayList<String>();
        }
        
        return new ArrayList<String>(this.dsMap.keySet());
    }

    public DataSource getDataSource(String dsName) {
        return this.dsMap.get(dsName);
    }
    
    /**
     * Unlike getResDescList, the data source's result is returned as it is, and the name is not
     * checked for null or empty.
     */
    public List<String> getRelativeRes(String dsname, String resTypeID) {
        DataSource ds = this.dsMap.get(dsname);
        return ds == null ? new ArrayList<String>() : ds.getRelativeRes(resTypeID);
    }
    
    /**
     * An unknown name gives an empty list; queryParams is handed over without a null check.
     */
    public List<QueryThresholdDto> queryThresholdData(String dsName, List<QueryThresholdConditionDto> queryParams) {
        DataSource ds = this.dsMap.get(dsName);
        if (ds == null) {
            return new ArrayList<QueryThresholdDto>();
        }

        return ds.queryThresholdValue(queryParams);
    }
    
    /**
     * Takes the adaptive flag from queryParams. The three-argument overload takes it from the
     * caller instead and also logs the regular-path result as JSON.
     */
    public List<QueryResultDto> queryData(String dsName, QueryConditionDto queryParams) {
        LOGGER.warn("Enter DataSourceService queryData");
        DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParams == null) {
            return new ArrayList<QueryResultDto>();
        }

        List<QueryResultDto> data;
        String queryType = queryParams.getQueryType();
        LOGGER.warn("queryType is {}", queryType);
        if ("USERDEFINE".equalsIgnoreCase(queryType)) {
            LOGGER.warn("user define");
            data = queryDatasByUserDefine(queryParams, ds);
        } else {
            LOGGER.warn("regular");
            boolean adaptive = queryParams.isAdaptive();
            LOGGER.warn("adaptive is {}", adaptive);
            data = queryDatasByPeriod(dsName, queryParams, ds, adaptive);
        }
        // Runs for both paths and replaces enumerated values inside the returned objects in place;
        // queryParams is known to be non-null at this point.
        transferUserdefineEnumValue(queryParams, data);
        return data;
    }
    
    public List<QueryResultDto> queryData(String dsName, QueryConditionDto queryParams,boolean isAdaptive) {
        LOGGER.warn("Enter DataSourceService queryData");
        DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParams == null) {
            return new ArrayList<QueryResultDto>();
        }

        List<QueryResultDto> data;
        String queryType = queryParams.getQueryType();
        LOGGER.warn("queryType is {}", queryType);
        if ("USERDEFINE".equalsIgnoreCase(queryType)) {
            LOGGER.warn("user define");
            data = queryDatasByUserDefine(queryParams, ds);
        } else {
            LOGGER.warn("regular");
            data = queryDatasByPeriod(dsName, queryParams, ds, isAdaptive);
            LOGGER.warn("regular, data is {}", JsonUtil.toJson(data));
        }
        transferUserdefineEnumValue(queryParams, data);
        return data;
    }
    
    /**
     * Same dispatch as queryData with adaptation forced off and no enum label conversion, so
     * callers receive the raw stored values.
     */
    public List<QueryResultDto> queryDataNotAdaptive(String dsName, QueryConditionDto queryParams) {
        DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParams == null) {
            return new ArrayList<QueryResultDto>();
        }
        List<QueryResultDto> data = null;
        String queryType = queryParams.getQueryType();
        if ("USERDEFINE".equalsIgnoreCase(queryType)) {
            data = queryDatasByUserDefine(queryParams, ds);
        } else {
            data = queryDatasByPeriod(dsName, queryParams, ds,false);
        }
        return data;
    }
    
    /**
     * Stamps user-defined results with the requested range: latestDate gets dateTo and time gets
     * dateFrom. A null or empty result is returned unchanged, and null entries are skipped.
     */
    private List<QueryResultDto> queryDatasByUserDefine(QueryConditionDto queryParams, DataSource ds) {
        List<QueryResultDto> data = ds.queryData(queryParams, REQUIRED_KEY_LIST);
        if (data == null || data.isEmpty()) {
            return data;
        }

        long endTime = queryParams.getDateTo();
        long startTime = queryParams.getDateFrom();
        for (QueryResultDto result : data) {
            if (null == result) {
                continue;
            }
            result.setLatestDate(endTime);
            result.setTime(startTime);
        }
        return data;
    }
    
    /**
     * In adaptive mode adjustTime runs before the query and may rewrite the range inside
     * queryParams, so the data source queries the shifted window. In non-adaptive mode each result
     * is stamped with the requested dateFrom.
     */
    private List<QueryResultDto> queryDatasByPeriod(String dsName, QueryConditionDto queryParams, DataSource ds,
            boolean isAdaptive) {
        LOGGER.warn("enter DataSourceService#queryDatasByPeriod");
        long lastDataTime = 0L;
        if (isAdaptive) {
            // Can be -1 when there is no adapter or no valid latest time, and that value is still
            // stamped on every result.
            lastDataTime = adjustTime(dsName, queryParams);
        } else {
            lastDataTime = queryParams.getDateFrom();
        }
        List<QueryResultDto> data = ds.queryData(queryParams, REQUIRED_KEY_LIST);
        if (data == null || data.isEmpty()) {
            return data;
        }

        for (QueryResultDto r : data) {
            r.setLatestDate(lastDataTime);
        }
        return data;
    }
    
    /**
     * Returns an empty string, not null, for an unknown name or a null request; otherwise returns
     * whatever the data source returns for the export to path.
     */
    public String queryDataCSV(String dsName, QueryConditionDto queryParams, String path) {
        LOGGER.warn("DataSourceService queryDataCSV start!");
        DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParams == null) {
            return "";
        }
        return ds.queryDataCSV(queryParams, REQUIRED_KEY_LIST, path);
    }
    
    /**
     * Only the data source is checked, so a null queryParams still reaches it.
     */
    public List<QueryResultDto> query4KTopNData(String dsName, QueryConditionDto queryParams, String type, String reportID) {
        DataSource ds = this.dsMap.get(dsName);
        if (ds == null ) {
            return new ArrayList<QueryResultDto>();
        }

        return ds.query4KTopNData(queryParams, REQUIRED_KEY_LIST, type, reportID);
    }
    
    /**
     * Moves the query window only when it starts at or after the newest available data. Example
     * for a period other than M or y: dateFrom 08:40 with latest data at 08:30:12.500 gives dateTo
     * 08:30:12.500 and dateFrom 08:30:00.000. Returns the new dateTo, the unchanged dateTo when no
     * shift is needed, or -1 on failure.
     */
    private long adjustTime(String dsName, QueryConditionDto queryParams) {
        TimeAdapter ta = this.taMap.get(dsName);
        if(ta == null) {
            LOGGER.warn("No time adapter installed for the datasource-{}", dsName);
            return -1;
        }

        String period = queryParams.getPeriod();
        String resTypeID = getResTypeID(queryParams);
        // A negative time from the adapter counts as having no latest data and stops the
        // adjustment.
        long latestDataTime = ta.getLatestDateTime(resTypeID, period, queryParams);
        if(latestDataTime < 0) {
            LOGGER.warn("Invalid latest data time for adjust, datasource-{}", dsName);
            return -1;
        }

        long datefromTimestamp = queryParams.getDateFrom();
        long dateToTimeStamp = queryParams.getDateTo();
        if(datefromTimestamp >= latestDataTime) {
            String periodKey = queryParams.getPeriod();
            // Only periods keyed M or y go to TimeAdaptting, which computes both ends from the
            // latest time and the data source's period list.
            if("M".equals(periodKey) || "y".equals(periodKey)) {
                // The name is present in dsMap here because the caller already resolved ds from
                // it.
                DataSource ds = this.dsMap.get(dsName);
                List<DataPeriod> periods = ds.getPeriod();
                TimeAdaptting taObj = new TimeAdaptting(latestDataTime, queryParams, periods);
                taObj.adapter();
                dateToTimeStamp = taObj.getDate_to();
                datefromTimestamp = taObj.getDate_from();
            }else{
                dateToTimeStamp = latestDataTime;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateToTimeStamp);
                // Seconds and milliseconds are cleared. For example, 10:15:42.250 becomes
                // 10:15:00.000.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                datefromTimestamp = calendar.getTimeInMillis();
            }
            // Writes the new range back into the caller's request object, and that object is then
            // used for the query itself.
            queryParams.setDateFrom(datefromTimestamp);
            queryParams.setDateTo(dateToTimeStamp);
        }else{
            LOGGER.warn("NO need to adjust the time, latestTime:{}, queryFrom:{}", latestDataTime, datefromTimestamp);
        }
        return dateToTimeStamp;
    }
  
    /**
     * Checks the sources in a fixed order: indicator conditions, property conditions, OLAP
     * conditions, then the pie condition. Each later step runs only while the earlier ones gave
     * null.
     */
    private String getResTypeID(QueryConditionDto qp) {
        String tid = this.getResTypeFrom(qp.getIcondition());
        if(tid == null) {
            tid = this.getResTypeFrom(qp.getPcondition());
        }
        
        if(tid == null) {
            tid = this.getResTypeFromOlap(qp.getOcondition());
        }
        
        if(tid == null){
            tid = this.getResTypeFromPieCondition(qp.getPieCondition());
        }
        return tid;
    }
    
    private String getResTypeFromPieCondition(PieQueryCondition pieCond){
    	if(null == pieCond){
    		return null;
    	}
    	return pieCond.getResTypeID();
    }
    
    /**
     * Takes the first non-null Bases in the first condition whose bases map is non-empty; which
     * entry comes first depends on that map's iteration order.
     */
    private String getResTypeFromOlap(List<OCondition> xc) {
        if(xc == null || xc.isEmpty()) {
            return null;
        }
        
        for(OCondition c : xc) {
            if(c != null) {
            	Map<String,Bases> bases = c.getBases();
            	if(bases==null || bases.isEmpty()){
            		continue;
            	}
            	 for(Map.Entry<String, Bases> entry: bases.entrySet()){
            		 Bases base = entry.getValue();
            		 if(base != null){
            			 return base.getResTypeID();
            		 }
            	 }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the resTypeID of the first non-null condition even when that ID is null, so later
     * conditions in the same list are never consulted.
     */
    private String getResTypeFrom(List<XCondition> xc) {
        if(xc == null || xc.isEmpty()) {
            return null;
        }
        
        for(XCondition c : xc) {
            if(c != null) {
                return c.getResTypeID();
            }
        }
        
        return null;
    }
    
    /**
     * An unknown name gives an empty list; otherwise the data source's list is returned as it is.
     */
    public List<DataPeriod> getPeriod(String dsname) {
        DataSource ds = this.dsMap.get(dsname);
        if(ds == null) {
            return new ArrayList<DataPeriod>();
        }
        
        return ds.getPeriod();
    }
    
    /**
     * The analysis methods below share one pattern: an unknown name or a null request gives a new
     * empty response of the matching type, and otherwise the data source computes the response
     * with the required keys.
     */
    public SameCompareRespDto analyzeSameCompare(String dsName, SameCompareReqDto queryParam){
    	DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParam == null) {
            return new SameCompareRespDto();
        }
        return ds.analyzeSameCompare(queryParam,REQUIRED_KEY_LIST);
    }
    
    public RingCompareRespDto analyzeRingCompare(String dsName, AnalyzeDataReqDto queryParam){
    	DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParam == null) {
            return new RingCompareRespDto();
        }
        return ds.analyzeRingCompare(queryParam,REQUIRED_KEY_LIST);
    }
    
    public IndicatorCompRespDto analyzeIndicatorCompare(String dsName, AnalyzeDataReqDto queryParam){
    	DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParam == null) {
            return new IndicatorCompRespDto();
        }
        return ds.analyzeIndicatorCompare(queryParam,REQUIRED_KEY_LIST);
    }
    
     public GroupAnalyzeRespDto queryAnalyzeGroup(String dsName, AnalyzeDataReqDto queryParam){
    	DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParam == null) {
            return new GroupAnalyzeRespDto();
        }
        return ds.queryAnalyzeGroup(queryParam,REQUIRED_KEY_LIST);
    }
    
    public TopNAnalyzeRespDto queryAnalyzeTopN(String dsName, AnalyzeDataReqDto queryParam){
    	DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParam == null) {
            return new TopNAnalyzeRespDto();
        }
        return ds.queryAnalyzeTopN(queryParam,REQUIRED_KEY_LIST);
    }
    
    public CompAnalyzeRespDto queryAnalyzeCompare(String dsName, AnalyzeDataReqDto queryParam){
    	DataSource ds = this.dsMap.get(dsName);
        if (ds == null || queryParam == null) {
            return new CompAnalyzeRespDto();
        }
        return ds.queryAnalyzeCompare(queryParam,REQUIRED_KEY_LIST);
    }
    
    /**
     * Returns null, unlike queryDataCSV, when the name is unknown or no handler is given.
     */
    public String exportFile(String dsName, IExportAnalyzeDataHandler analyzeExportHandler){    	
    	DataSource ds = this.dsMap.get(dsName);
        if (ds == null || analyzeExportHandler == null) {
            return null;
        }
        return ds.exportFile(dsName,analyzeExportHandler);
    }
    
    /**
     * @param idEnumMap id枚举映射
     * @param queryResult 查询结果
     * 将枚举映射应用到查询结果(用户定义)
     */
    private void transferUserdefineEnumValueInResult(Map<String, Map<String, String>> idEnumMap,
        List<QueryResultDto> queryResult, String type) {
        // The outer loop runs over ids and the inner loop over results, so each result's data is
        // walked once per enumerated id. Results with null or empty data are skipped. The type
        // must be exactly property or indicator; any other value changes nothing.
        for (Map.Entry<String, Map<String, String>> entry : idEnumMap.entrySet()) {
            String id = entry.getKey();
            Map<String, String> enumMap = entry.getValue();
            // 处理查询结果，将id对应的数值转换为枚举名
            for (QueryResultDto queryResultDto : queryResult) {
                if (queryResultDto.getData() == null || queryResultDto.getData().isEmpty()) {
                    continue;
                }
                if ("property".equals(type)) {
                    transferPropEnumValue(enumMap, queryResultDto, id);
                }
                if ("indicator".equals(type)) {
                    transferIndiEnumValue(enumMap, queryResultDto, id);
                }
            }
        }
    }
    
    /**
     * 属性枚举映射
     * @param enumMap
     * @param queryResultDto
     * @param id
     */
    private void transferPropEnumValue(Map<String, String> enumMap, QueryResultDto queryResultDto,String id) {
        // The raw value's toString is the enumeration key, and the mapped text is itself used as a
        // resource key. Example: value 2 with enumeration {"2":"status.on"} becomes the localized
        // text for status.on, and a value with no mapping becomes the localized text for unknown.
        for (ObjectInfo objectInfo : queryResultDto.getData()) {
            Map<String, Object> propertiesMap = objectInfo.getProperties();
            if (propertiesMap != null && !propertiesMap.isEmpty()) {
                Object obj = propertiesMap.get(id);
                if (obj == null) {
                    continue;
                }
                String value = enumMap.get(obj.toString())==null?getI18nValue("unknown"):getI18nValue(enumMap.get(obj.toString()));
                propertiesMap.put(id, value);
            }
            LOGGER.warn("propertiesMap {}",JsonUtil.toJson(propertiesMap));
        }
    }
    
    /**
     * 指标枚举映射
     * @param enumMap
     * @param queryResultDto
     * @param id
     */
    private void transferIndiEnumValue(Map<String, String> enumMap, QueryResultDto queryResultDto,String id) {
        for (ObjectInfo objectInfo : queryResultDto.getData()) {
            Map<String, Object> indicatorsMap = objectInfo.getIndicators();
            if (indicatorsMap != null && !indicatorsMap.isEmpty()) {
                Object obj = indicatorsMap.get(id);
                // Missing entries and entries holding -- are left unchanged.
                if (obj == null || "--".equals(obj.toString())) {
                    continue;
                }
                // The number is normalized before lookup so stored doubles match integer keys: 3.0
                // and 3.00000001 become key 3, while 2.5 stays 2.5. Text that Double.valueOf
                // cannot parse throws NumberFormatException out of the query. The number is then
                // replaced by a String label.
                Double indicatorValue = Double.valueOf(obj.toString());
                String str = Math.abs(indicatorValue - indicatorValue.intValue()) < 1e-7
                        ? String.valueOf(indicatorValue.intValue())
                        : String.valueOf(indicatorValue.doubleValue());
                String value = enumMap.get(str)==null?getI18nValue("unknown"):getI18nValue(enumMap.get(str));
                indicatorsMap.put(id, value);
            }
            LOGGER.warn("indicatorsMap {}",JsonUtil.toJson(indicatorsMap));
        }
    }
    
    /**
     * 将枚举映射应用到查询结果
     * 
     * @param queryParams 查询参数
     * @param data 查询结果
     */
    private void transferUserdefineEnumValue(QueryConditionDto queryParams, List<QueryResultDto> data) {
        // 存储属性id与对应的枚举的映射表
        Map<String, Map<String, String>> propertyIdToEnumMap = new HashMap<String, Map<String, String>>();
        // Conditions without an enumeration are ignored, and when two conditions share an id the
        // later one's enumeration wins.
        if (queryParams.getPcondition() != null) {
            for (XCondition condition : queryParams.getPcondition()) {
                if (condition.getEnumeration() == null || condition.getEnumeration().isEmpty()) {
                    continue;
                }
                propertyIdToEnumMap.put(condition.getId(), condition.getEnumeration());
            }
        }

        // 存储指标id与对应的枚举的映射表
        Map<String, Map<String, String>> indicatorIdToEnumMap = new HashMap<String, Map<String, String>>();
        if (queryParams.getIcondition() != null) {
            for (XCondition condition : queryParams.getIcondition()) {
                if (condition.getEnumeration() == null || condition.getEnumeration().isEmpty()) {
                    continue;
                }
                indicatorIdToEnumMap.put(condition.getId(), condition.getEnumeration());
            }
        }
        // Property labels are applied before indicator labels. Each pass runs only when it has
        // mappings and there is data to change.
        if (!propertyIdToEnumMap.isEmpty() && data != null && !data.isEmpty()) {
            LOGGER.warn("[idToEnuMmap] idToEnuMmap is {}", JsonUtil.toJson(propertyIdToEnumMap));
            transferUserdefineEnumValueInResult(propertyIdToEnumMap,data,"property");
        }
        if (!indicatorIdToEnumMap.isEmpty() && data != null && !data.isEmpty()) {
            LOGGER.warn("[idToEnuMmap] idToEnuMmap is {}", JsonUtil.toJson(indicatorIdToEnumMap));
            transferUserdefineEnumValueInResult(indicatorIdToEnumMap, data,"indicator");
        }
    }
    
    /**
     * 获取国际化String
     * @param key
     * @return
     */
    public static String getI18nValue(String key){
    	// Looks the bundle up on every call using the locale from SysEnvironment, and
    	// ResourceBundle caches bundles it has loaded. getString throws MissingResourceException
    	// for an absent key, and mapped enum texts are looked up the same way.
    	ResourceBundle rb = ResourceBundle.getBundle("com.ralledor.framework.report.i18n/cbb_report", SysEnvironment.getLocale());
        return rb.getString(key);
    }
}
