/*
 * Runs one export from a caller's side. It registers an in-memory data source with a
 * DataSourceService, builds a top-2 request for each file type, and queues an AnalyzeExportHandler
 * for each on the ExportReportManager singleton. Every handler writes into the same
 * ConcurrentHashMap, keyed by the name that initFileName returned, while main polls that map until
 * each expected name has an entry or about a minute has passed. The process exits with 0 only if
 * every file's status is 1.
 */
package com.ralledor.framework.report.example;

import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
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
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.AnalyzeExportHandler;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportReportManager;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's short example: a caller registers an in-memory data source, exports one TopN
 * analysis to XLSX and one to PDF, and prints where each file went and its status.
 */
public final class ReportExample {

    /**
     * Indicator id used in three places: as the key in each object's indicator map, as the id in
     * the query condition, and as i_id in the name map. Changing one of them without the others
     * puts the three out of step.
     */
    private static final String INDICATOR = "101";

    private ReportExample() {
    }

    /** A data source holding the inbound traffic of three routers; it answers TopN analyses. */
    static class RouterTraffic implements DataSource {

        /**
         * Map.of is immutable and has no fixed iteration order, so the row order comes only from
         * the sort in queryAnalyzeTopN.
         */
        private final Map<String, Double> traffic = Map.of("Router A", 2500000.0, "Router B", 9100000.0,
            "Router C", 4700000.0);

        @Override
        public String getDataSourceName() {
            // main passes this same name to setDsName, which is how the handler's data source name
            // and this source line up.
            return "routers";
        }

        @Override
        public String getModuleName() {
            return "example";
        }

        @Override
        public List<KVPair> getSupportResList() {
            // The single resource type key is "router", the same resTypeID that topTwo sets on the
            // indicator condition.
            return List.of(new KVPair("router", "Router"));
        }

        @Override
        public List<String> getRelativeRes(String resTypeID) {
            return new ArrayList<>();
        }

        @Override
        public TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto cond, List<String> keys) {
            List<ObjectInfo> objects = new ArrayList<>();
            // Sorts by traffic, highest first, then keeps getTopN entries. With topTwo's topN of 2
            // this keeps Router B (9100000.0) and Router C (4700000.0) and drops Router A
            // (2500000.0).
            traffic.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue(Comparator.reverseOrder()))
                .limit(cond.getTopN()).forEach(e -> {
                    ObjectInfo info = new ObjectInfo();
                    info.setObjID(e.getKey());
                    // The Map.of contents are copied into HashMaps so the ObjectInfo carries
                    // mutable maps rather than immutable ones.
                    info.setProperties(new HashMap<>(Map.of("showName", e.getKey())));
                    info.setIndicators(new HashMap<>(Map.of(INDICATOR, e.getValue())));
                    objects.add(info);
                });
            QueryResultDto result = new QueryResultDto();
            // The result is stamped with the window start, which topTwo sets one hour before
            // dateTo.
            result.setTime(cond.getDateFrom());
            result.setData(objects);
            TopNAnalyzeRespDto resp = new TopNAnalyzeRespDto();
            // All selected routers go into a single QueryResultDto, so the response holds one time
            // point.
            resp.setResult(List.of(result));
            return resp;
        }

        /**
         * This method and the overrides after it answer with empty lists, empty DTOs or null. Of
         * all the query methods, only queryAnalyzeTopN returns data.
         */
        @Override
        public List<QueryResultDto> queryData(QueryConditionDto cond, List<String> keys) {
            return new ArrayList<>();
        }

        @Override
        public String queryDataCSV(QueryConditionDto cond, List<String> keys, String path) {
            return "";
        }

        @Override
        public List<QueryResultDto> query4KTopNData(QueryConditionDto cond, List<String> keys, String type,
            String reportID) {
            return new ArrayList<>();
        }

        @Override
        public List<QueryThresholdDto> queryThresholdValue(List<QueryThresholdConditionDto> list) {
            return new ArrayList<>();
        }

        @Override
        public Resource getResByID(String id) {
            return null;
        }

        @Override
        public Resource getResByID(String id, String dsName, String modelType) {
            return null;
        }

        @Override
        public List<DataPeriod> getPeriod() {
            return new ArrayList<>();
        }

        @Override
        public SameCompareRespDto analyzeSameCompare(SameCompareReqDto cond, List<String> keys) {
            return new SameCompareRespDto();
        }

        @Override
        public RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto cond, List<String> keys) {
            return new RingCompareRespDto();
        }

        @Override
        public IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto cond, List<String> keys) {
            return new IndicatorCompRespDto();
        }

        @Override
        public GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto cond, List<String> keys) {
            return new GroupAnalyzeRespDto();
        }

        @Override
        public CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto cond, List<String> keys) {
            return new CompAnalyzeRespDto();
        }

        @Override
        public String exportFile(String dsName, IExportAnalyzeDataHandler handler) {
            return null;
        }
    }

    /**
     * Builds a TopN template for the last hour, cut to two rows, for the given file type ("XLSX"
     * or "PDF" from main). In the name map, p_id points column 0 at the showName property and i_id
     * points column 1 at indicator 101; index gives each column's position.
     */
    private static AnalyzeReportExtendTemplate topTwo(String fileType) {
        XCondition indicator = new XCondition();
        indicator.setId(INDICATOR);
        indicator.setResTypeID("router");
        SameCompareReqDto cond = new SameCompareReqDto();
        cond.setIcondition(List.of(indicator));
        cond.setPeriod("h");
        cond.setDateTo(System.currentTimeMillis());
        // dateFrom is derived from the dateTo already stored, so both ends come from one clock
        // reading and lie exactly 3600000 ms apart.
        cond.setDateFrom(cond.getDateTo() - 3600000L);
        cond.setTopN(2);
        cond.setOrders(List.of(new SortOrders()));
        AnalyzeReportExtendTemplate template = new AnalyzeReportExtendTemplate();
        template.setName("Inbound traffic");
        template.setPeriodLable("1 hour");
        template.setFileType(fileType);
        template.setQueryCondition(cond);
        // The name map is built from ArrayList and HashMap copies, so the template holds mutable
        // collections rather than the immutable List.of and Map.of results.
        template.setNameMap(new ArrayList<>(List.of(
            new HashMap<>(Map.of("p_id", "showName", "name", "Router", "index", "0")),
            new HashMap<>(Map.of("i_id", INDICATOR, "name", "Inbound(b/s)", "index", "1")))));
        return template;
    }

    public static void main(String[] args) throws InterruptedException {
        DataSourceService service = new DataSourceService();
        service.registDataSource(List.of(new RouterTraffic()));
        // Handlers write statuses from export threads while main reads them, hence a concurrent
        // map shared by both handlers.
        Map<String, Integer> fileStatus = new ConcurrentHashMap<>();
        List<String> fileNames = new ArrayList<>();
        for (String fileType : List.of("XLSX", "PDF")) {
            // Each file type gets its own handler. All of them share the service, the data source
            // name and the status map.
            AnalyzeExportHandler handler = new AnalyzeExportHandler();
            handler.setService(service);
            handler.setDsName("routers");
            handler.setMethodType(AnalyzeExportHandler.METHODTYPE_TOPN);
            handler.setFileStatus(fileStatus);
            handler.setAnalyzeExtendTemplate(topTwo(fileType));
            // Rejected parameters stop main here. When this happens for PDF, the XLSX task has
            // already been queued.
            if (!handler.checkParam()) {
                throw new IllegalStateException("export parameters rejected");
            }
            // The returned name is the key under which this task's status appears in fileStatus,
            // so it is read before the task is queued.
            fileNames.add(handler.initFileName());
            ExportReportManager.getInstance().addExportTask(handler);
        }
        // Waits at most 600 × 100 ms = 60 s and stops as soon as every expected name has an entry.
        // Having an entry does not mean the export succeeded.
        for (int i = 0; i < 600 && !fileStatus.keySet().containsAll(fileNames); i++) {
            Thread.sleep(100);
        }
        // The export directory hangs off the parent of the var path. For a var path of
        // /srv/app/var, the files are looked for under /srv/app/ plus the fixed relative path.
        File dir = new File(new File(SysEnvironment.getVarPath()).getParentFile(),
            "UtrafficReportWebsite/var/puer_data/report");
        int failed = 0;
        for (String fileName : fileNames) {
            // A name that never got an entry before the wait ended yields null here, and "status
            // null" is printed.
            Integer status = fileStatus.get(fileName);
            System.out.println(new File(dir, fileName) + " status " + status);
            // Comparing with Integer.valueOf(1).equals counts a null status as failed, without an
            // unboxing NullPointerException.
            failed += Integer.valueOf(1).equals(status) ? 0 : 1;
        }
        // The export pool's threads never end, so the example ends the JVM itself.
        System.exit(failed == 0 ? 0 : 1);
    }
}
