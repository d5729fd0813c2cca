/*
 * A test data source held in memory that also serves as its own TimeAdapter and DataUnitConfig.
 * Tests build objects with the chained add, indicator and status calls. Queries hand back copies
 * whose properties and indicators maps are new, wrap them in one result stamped with the
 * condition's dateFrom, and record the condition and any page descriptor in public fields for
 * tests to inspect. The two comparison analyses pair each value with half of itself.
 */
package com.ralledor.framework.report;

import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.CompareDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.ObjectInfo;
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A caller's in-memory data source: one set of objects, each with a showName property and numeric
 * indicators; it is its own time adapter and unit configuration.
 */
public class MemoryDataSource implements DataSource, TimeAdapter, DataUnitConfig {

    private final String name;

    /**
     * Stored objects in the order add was called. Every query except TopN returns them in this
     * order.
     */
    private final List<ObjectInfo> objects = new ArrayList<>();

    /**
     * Returned by both getLatestDateTime overloads whatever the arguments; 0 until a test sets it.
     */
    public long latestTime;

    /**
     * getPeriod returns this list itself, not a copy, so tests can fill it after registration.
     */
    public List<DataPeriod> periods = new ArrayList<>();

    /**
     * getConfigs returns this same map instance.
     */
    public Map<String, Map<String, DataUnit>> unitConfigs = new HashMap<>();

    /**
     * Set by result and by queryDataCSV; null until the first such query.
     */
    public QueryConditionDto lastQuery;

    /**
     * One HashMap copy of each non-null pageDesc, taken at query time, so later changes to the
     * condition's map do not alter the recorded entries.
     */
    public List<Map<String, Object>> pages = new ArrayList<>();

    public MemoryDataSource(String name) {
        this.name = name;
    }

    /**
     * Every object gets resTypeID "router", and its properties carry obj_id and showName. The
     * LinkedHashMap copies make the maps mutable, which indicator() relies on when it calls put.
     */
    public MemoryDataSource add(String objId, String showName, String indicatorId, Object value) {
        ObjectInfo info = new ObjectInfo();
        info.setResTypeID("router");
        info.setObjID(objId);
        info.setProperties(new LinkedHashMap<>(Map.of("obj_id", objId, "showName", showName)));
        info.setIndicators(new LinkedHashMap<>(Map.of(indicatorId, value)));
        objects.add(info);
        return this;
    }

    /**
     * Adds or replaces the value on every object with this id, including duplicates. An unknown id
     * changes nothing.
     */
    public MemoryDataSource indicator(String objId, String indicatorId, Object value) {
        for (ObjectInfo o : objects) {
            if (o.getObjID().equals(objId)) {
                o.getIndicators().put(indicatorId, value);
            }
        }
        return this;
    }

    /**
     * Replaces the whole thresStatus with a single-entry map, so a second call for another
     * indicator drops the first.
     */
    public MemoryDataSource status(String objId, String indicatorId, String status) {
        for (ObjectInfo o : objects) {
            if (o.getObjID().equals(objId)) {
                o.setThresStatus(Map.of(indicatorId, status));
            }
        }
        return this;
    }

    /**
     * properties and indicators get new LinkedHashMaps, while thresStatus is shared by reference.
     * Only these five fields are carried over.
     */
    private List<ObjectInfo> copies() {
        List<ObjectInfo> list = new ArrayList<>();
        for (ObjectInfo o : objects) {
            ObjectInfo c = new ObjectInfo();
            c.setResTypeID(o.getResTypeID());
            c.setObjID(o.getObjID());
            c.setProperties(new LinkedHashMap<>(o.getProperties()));
            c.setIndicators(new LinkedHashMap<>(o.getIndicators()));
            c.setThresStatus(o.getThresStatus());
            list.add(c);
        }
        return list;
    }

    /**
     * Every query goes through here: it records the condition and returns a mutable one-element
     * list.
     */
    private List<QueryResultDto> result(QueryConditionDto cond, List<ObjectInfo> data) {
        lastQuery = cond;
        if (cond.getPageDesc() != null) {
            pages.add(new HashMap<>(cond.getPageDesc()));
        }
        QueryResultDto dto = new QueryResultDto();
        dto.setTime(cond.getDateFrom());
        dto.setData(data);
        return new ArrayList<>(List.of(dto));
    }

    /**
     * Parses through String.valueOf, so a Double, an Integer or a numeric string all work. A
     * missing indicator becomes "null" and throws NumberFormatException.
     */
    private static double value(ObjectInfo o, String id) {
        return Double.parseDouble(String.valueOf(o.getIndicators().get(id)));
    }

    /** Pairs each object's value in the window with half of it in the period before. */
    private List<CompareDto> compare(QueryConditionDto cond, long preFrom) {
        // Only the first indicator condition is used; an empty list throws
        // IndexOutOfBoundsException.
        String id = cond.getIcondition().get(0).getId();
        List<CompareDto> list = new ArrayList<>();
        for (ObjectInfo o : copies()) {
            CompareDto c = new CompareDto();
            c.setCurTime(cond.getDateFrom());
            c.setCurIndValue(value(o, id));
            // The same copy is used as both the current and the previous object.
            c.setCurObjecjInfo(o);
            c.setPreTime(preFrom);
            // The previous value is half the current one and the ratio is fixed at 1.0. For
            // example, 9.0 gives 4.5, which the CSV test expects as 9.00, 4.50, 1.00.
            c.setPreIndValue(value(o, id) / 2);
            c.setPreObjecjInfo(o);
            c.setRadio(1.0);
            list.add(c);
        }
        return list;
    }

    @Override
    public String getDataSourceName() {
        return name;
    }

    @Override
    public String getModuleName() {
        return "memory";
    }

    @Override
    public List<KVPair> getSupportResList() {
        return List.of(new KVPair("router", "Router"));
    }

    @Override
    public List<String> getRelativeRes(String resTypeID) {
        // Other types get null rather than an empty list.
        return "router".equals(resTypeID) ? List.of("port") : null;
    }

    @Override
    public List<QueryResultDto> queryData(QueryConditionDto cond, List<String> keys) {
        return result(cond, copies());
    }

    @Override
    public String queryDataCSV(QueryConditionDto cond, List<String> keys, String path) {
        // Writes no file; it only builds the path. For example, "/tmp" and a source named "mem"
        // give "/tmp/mem.csv". No page descriptor is recorded here.
        lastQuery = cond;
        return path + "/" + name + ".csv";
    }

    @Override
    public List<QueryResultDto> query4KTopNData(QueryConditionDto cond, List<String> keys, String type,
        String reportID) {
        return result(cond, copies());
    }

    @Override
    public List<QueryThresholdDto> queryThresholdValue(List<QueryThresholdConditionDto> list) {
        return new ArrayList<>();
    }

    @Override
    public Resource getResByID(String id) {
        // Returns the first stored object with that id, named from its showName property, or null
        // if there is none.
        for (ObjectInfo o : objects) {
            if (o.getObjID().equals(id)) {
                Resource res = new Resource();
                res.setObjID(id);
                res.setName(String.valueOf(o.getProperties().get("showName")));
                return res;
            }
        }
        return null;
    }

    @Override
    public Resource getResByID(String id, String dsName, String modelType) {
        return getResByID(id);
    }

    @Override
    public List<DataPeriod> getPeriod() {
        return periods;
    }

    @Override
    public SameCompareRespDto analyzeSameCompare(SameCompareReqDto cond, List<String> keys) {
        SameCompareRespDto resp = new SameCompareRespDto();
        resp.setCurResult(result(cond, copies()));
        // For same-period comparison, the previous time comes straight from the condition's
        // preDateFrom.
        resp.setResult(compare(cond, cond.getPreDateFrom()));
        return resp;
    }

    @Override
    public RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto cond, List<String> keys) {
        RingCompareRespDto resp = new RingCompareRespDto();
        resp.setQueryResult(result(cond, copies()));
        // For ring comparison, the previous start is from − (to − from). A one-hour window
        // starting at F gives F − 1 h.
        resp.setResult(compare(cond, 2 * cond.getDateFrom() - cond.getDateTo()));
        return resp;
    }

    @Override
    public IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto cond, List<String> keys) {
        IndicatorCompRespDto resp = new IndicatorCompRespDto();
        resp.setResult(result(cond, copies()));
        return resp;
    }

    @Override
    public GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto cond, List<String> keys) {
        GroupAnalyzeRespDto resp = new GroupAnalyzeRespDto();
        resp.setResult(result(cond, copies()));
        return resp;
    }

    /** Objects ordered by the first asked indicator, highest first, cut to topN. */
    @Override
    public TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto cond, List<String> keys) {
        String id = cond.getIcondition().get(0).getId();
        List<ObjectInfo> list = copies();
        // List.sort is stable, so equal values keep insertion order. Values 3, 9, 5 sort to r2,
        // r3, r1.
        list.sort(Comparator.comparingDouble((ObjectInfo o) -> value(o, id)).reversed());
        TopNAnalyzeRespDto resp = new TopNAnalyzeRespDto();
        // A topN of 0 or less, or not below the size, keeps every object. Otherwise the subList is
        // copied, so topN 2 of 3 yields r2 and r3.
        resp.setResult(result(cond, cond.getTopN() > 0 && cond.getTopN() < list.size()
            ? new ArrayList<>(list.subList(0, cond.getTopN())) : list));
        return resp;
    }

    @Override
    public CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto cond, List<String> keys) {
        CompAnalyzeRespDto resp = new CompAnalyzeRespDto();
        resp.setResult(result(cond, copies()));
        return resp;
    }

    @Override
    public String exportFile(String dsName, IExportAnalyzeDataHandler handler) {
        // Runs the handler's export synchronously on the calling thread, then returns the
        // handler's file name.
        handler.exportReportData();
        return handler.getFileName();
    }

    @Override
    public long getLatestDateTime(String resTypeID, String period) {
        return latestTime;
    }

    @Override
    public long getLatestDateTime(String resTypeID, String period, QueryConditionDto cond) {
        return latestTime;
    }

    @Override
    public Map<String, Map<String, DataUnit>> getConfigs() {
        return unitConfigs;
    }
}
