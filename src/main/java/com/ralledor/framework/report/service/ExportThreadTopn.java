/*
 * Runs a report export on its own thread, writing spreadsheet sheets through
 * ExportReportDataService and then zipping the result. run picks one of two flows by sortType. The
 * indicator flow pages through all device rows in MAX_LENGTH chunks, then writes one descending
 * TopN sheet per supported indicator. The threshold flow adds seven per-day columns and writes one
 * TopN sheet per report listed in REPORT_SUPPORTED_IND_MAP. Both flows filter the template's
 * columns through getSupportedInd, which asks a REST service which indicators each resource type
 * supports. Callers must set service, dsname, typePeriod, exportLen and typeFlag through the
 * setters before start(); the finished zip's name is then recorded in fileStatus.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.SortOrders;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As a Thread subclass each instance can be started once, so a new instance is needed for each
 * export.
 */
public class ExportThreadTopn extends Thread {
    /**
     * 每次分页查询的最大行数
     */
    public static final int MAX_LENGTH = 50000;
    /**
     * 文件名后缀
     */
    public static final String SUFFIX = ".xls";
    /**
     * 导出完成标记
     */
    public static final int GENERATE_FLAG = 1;
    /**
     * TOPN查询条数
     */
    public static final int PAGELENGTH = 50;
    /**
     * Maps report ID to the sheet title used by the threshold flow; the language is chosen once,
     * at class load, from the system locale.
     */
    public static final Map<String, String> SHEET_NAME_MAP;

    /**
     * Indicator ID that getSupportedInd always keeps in threshold mode; it is also passed as the
     * indicator argument for every threshold sheet.
     */
    public static final int COUNT_THRESHOLD = 10013;
    /**
     * 越限次数最多的显示文字
     */
    public static String THRESHOLD_COUNT;
    /**
     * Localized unit word; like THRESHOLD_COUNT it is assigned only in the static block below.
     */
    public static String COUNT;
    protected static final Logger LOGGER = LoggerFactory.getLogger(ExportThreadTopn.class);
    /**
     * Maps report ID to the key under which the supported-indicator response lists that report's
     * indicators; its five keys are also exactly the reports the threshold flow writes.
     */
    private static final Map<String, String> REPORT_SUPPORTED_IND_MAP = new HashMap<>();
    private static final Map<String, String> OLT_IND_MAP = new HashMap<>();
    private static final Map<String, String> RS_IND_MAP = new HashMap<>();
    private static final Map<String, String> EPON_IND_MAP = new HashMap<>();
    private static final Map<String, String> GPON_IND_MAP = new HashMap<>();
    /**
     * Maps report ID to a per-family table from a template i_id to the indicator ID that must
     * appear in the supported list; the first two reports share RS_IND_MAP.
     */
    private static final Map<String, Map<String, String>> REPORT_IND_MAP = new HashMap<>();

    /**
     * Compared against sortType in run and getSupportedInd; sortThreshold is also passed as the
     * sort argument to query4KTopNData.
     */
    private static String sortIndicator = "sortIndicator";
    private static String sortThreshold = "sortThreshold";
    private static final int TEN_KILOBYTE = 10240;
    protected ExportReportDataService export;

    static {
        // Only the language "zh" selects Chinese titles; any other locale falls back to English.
        Locale loc = SysEnvironment.getLocale();
        String language = loc.getLanguage();
        Map<String, String> tempMap = new HashMap<>();
        if ("zh".equals(language)) {
            tempMap.put("9_bcL1BWRo-WbxdNiEhF7Q", "交换机端口越限TOP 50");
            tempMap.put("sUsTEKFjQNmSmqVhviPq0Q", "路由器端口越限TOP 50");
            tempMap.put("vTwHkdqWS4mhqvBG536-HQ", "EPON端口越限TOP 50");
            tempMap.put("bshPFj_0Qk69Lap1ZhdrPw", "GPON端口越限TOP 50");
            tempMap.put("BX0Wkrf5RfWR3erswe-6uQ", "OLT上行端口越限TOP 50");
            tempMap.put("lPpTVK-GRNaXv3PYEpYzaA", "全网设备性能越限报表");
            THRESHOLD_COUNT = "越限次数最多";
            COUNT = "次";
        } else {
            tempMap.put("9_bcL1BWRo-WbxdNiEhF7Q", "TOP 50 Switch Port Threshold");
            tempMap.put("sUsTEKFjQNmSmqVhviPq0Q", "TOP 50 Router Port Threshold");
            tempMap.put("vTwHkdqWS4mhqvBG536-HQ", "TOP 50 EPON Port Threshold");
            tempMap.put("bshPFj_0Qk69Lap1ZhdrPw", "TOP 50 GPON Port Threshold");
            tempMap.put("BX0Wkrf5RfWR3erswe-6uQ", "TOP 50 OLT Upstream Port  Threshold");
            tempMap.put("lPpTVK-GRNaXv3PYEpYzaA", "Network-wide Device Performance Over Threshold Report");
            THRESHOLD_COUNT = "The maximum number of times";
            COUNT = "times";
        }
        SHEET_NAME_MAP = Collections.unmodifiableMap(tempMap);

        // The sub-maps are stored by reference here and filled further down in the same block, so
        // they are complete before any method reads them.
        REPORT_IND_MAP.put("9_bcL1BWRo-WbxdNiEhF7Q", RS_IND_MAP);
        REPORT_IND_MAP.put("sUsTEKFjQNmSmqVhviPq0Q", RS_IND_MAP);
        REPORT_IND_MAP.put("vTwHkdqWS4mhqvBG536-HQ", EPON_IND_MAP);
        REPORT_IND_MAP.put("bshPFj_0Qk69Lap1ZhdrPw", GPON_IND_MAP);
        REPORT_IND_MAP.put("BX0Wkrf5RfWR3erswe-6uQ", OLT_IND_MAP);

        // Example: for the OLT report, template column i_id "10003" is kept only if "10010" is in
        // the supported list.
        OLT_IND_MAP.put("10001", "11002");
        OLT_IND_MAP.put("10003", "10010");
        OLT_IND_MAP.put("10004", "10011");

        EPON_IND_MAP.put("10001", "11001");
        EPON_IND_MAP.put("10003", "10007");
        EPON_IND_MAP.put("10004", "10002");
        EPON_IND_MAP.put("10005", "11004");
        EPON_IND_MAP.put("10006", "11005");
        EPON_IND_MAP.put("10007", "11006");
        EPON_IND_MAP.put("10008", "11007");
        EPON_IND_MAP.put("10009", "11008");
        EPON_IND_MAP.put("10010", "11009");
        EPON_IND_MAP.put("10011", "11010");
        EPON_IND_MAP.put("10012", "11011");

        GPON_IND_MAP.put("10001", "11001");
        GPON_IND_MAP.put("10003", "10009");
        GPON_IND_MAP.put("10004", "10004");
        GPON_IND_MAP.put("10005", "11004");
        GPON_IND_MAP.put("10006", "11005");
        GPON_IND_MAP.put("10007", "11006");
        GPON_IND_MAP.put("10008", "11007");
        GPON_IND_MAP.put("10009", "11008");
        GPON_IND_MAP.put("10010", "11009");
        GPON_IND_MAP.put("10011", "11010");
        GPON_IND_MAP.put("10012", "11011");

        RS_IND_MAP.put("10001", "10001");
        RS_IND_MAP.put("10003", "10003");
        RS_IND_MAP.put("10004", "10028");
        RS_IND_MAP.put("10005", "10012");
        RS_IND_MAP.put("10006", "10013");
        RS_IND_MAP.put("10007", "10014");
        RS_IND_MAP.put("10008", "10015");
        RS_IND_MAP.put("10009", "10016");
        RS_IND_MAP.put("10010", "10017");
        RS_IND_MAP.put("10011", "10018");
        RS_IND_MAP.put("10012", "10019");
        RS_IND_MAP.put("10014", "10020");
        RS_IND_MAP.put("10015", "10021");

        REPORT_SUPPORTED_IND_MAP.put("9_bcL1BWRo-WbxdNiEhF7Q", "4KInterface");
        REPORT_SUPPORTED_IND_MAP.put("sUsTEKFjQNmSmqVhviPq0Q", "4KInterface");
        REPORT_SUPPORTED_IND_MAP.put("vTwHkdqWS4mhqvBG536-HQ", "EPONUNI");
        REPORT_SUPPORTED_IND_MAP.put("bshPFj_0Qk69Lap1ZhdrPw", "GPONUNI");
        REPORT_SUPPORTED_IND_MAP.put("BX0Wkrf5RfWR3erswe-6uQ", "Access_Ethernetport");
    }

    /**
     * Keyed by zip file name; run stores GENERATE_FLAG only after the archive is written, so a
     * caller sharing this map through the setter can poll it for completion.
     */
    private Map<String, Integer> fileStatus = new HashMap<>();
    /**
     * Passed unchanged to every writeTopnFiles call.
     */
    private Map<String, String> typePeriod = new HashMap<>();
    protected DataSourceService service;
    private String sortType;
    /**
     * Rows still to export in the indicator flow; each page subtracts MAX_LENGTH and it stops at
     * 0.
     */
    private int exportLen;
    private String dsname;
    private String filePathName;
    private String reportID;
    /**
     * When false, setPageDesc does nothing and the paging loop runs exactly once with the
     * template's own page settings.
     */
    private Boolean typeFlag = false;
    private SingleReportTemplate template;
    /**
     * Parsed supported-indicator response, keyed by resource-type key and then by "supported";
     * overwritten on each getSupportedInd call.
     */
    private Map<String, Map<String, List<Integer>>> result;

    public ExportThreadTopn(ExportReportDataService export, SingleReportTemplate template,
                            String filePathName, String sortType, String reportID) {
        this.export = export;
        this.template = template;
        this.filePathName = filePathName;
        this.sortType = sortType;
        this.reportID = reportID;
    }

    /**
     * 添加文件到压缩包
     */
    private static void addEntry(String base, File source, ZipOutputStream zos)
            throws IOException {
        // Top-level call passes null so the entry is just the file name; nested calls pass the
        // parent path ending in "/".
        String entry = base != null ? (base + source.getName()) : source.getName();
        if (source.isDirectory()) {
            // listFiles returns null when the directory cannot be read; empty or unreadable
            // directories add no entry at all.
            File[] files = source.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    addEntry(entry + "/", file, zos);
                }
            }
        } else {
            byte[] buffer = new byte[TEN_KILOBYTE];
            try (InputStream fis = Files.newInputStream(source.toPath());
                 BufferedInputStream bis = new BufferedInputStream(fis, buffer.length)
            ) {
                ZipEntry zipEntry = new ZipEntry(entry);
                zos.putNextEntry(zipEntry);
                // Copies in 10 KB chunks until read returns -1 at end of file.
                int read = bis.read(buffer, 0, buffer.length);
                while (read != -1) {
                    zos.write(buffer, 0, read);
                    read = bis.read(buffer, 0, buffer.length);
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * 生成的文件合成一个压缩包
     */
    public static File zip(String filePath) {
        // Stays null, and is returned as null, when the source path does not exist.
        File target = null;
        File source = new File(filePath);
        if (source.exists()) {
            String sourceName = source.getName();
            // The name is cut at the first dot, so "report.v2.xls" gives "report.zip", created in
            // the source's directory.
            String zipName = sourceName.contains(".")? sourceName.substring(0,sourceName.indexOf(".")) : sourceName;
            target = new File(source.getParent(), zipName + ".zip");
            // A failed delete is only logged; Files.newOutputStream below truncates an existing
            // file by default anyway.
            if (target.exists()) {
                boolean isSuccessful = target.delete();
                if (isSuccessful) {
                    LOGGER.warn("delete success");
                } else {
                    LOGGER.warn("delete fail");
                }
            }
            try (OutputStream fos = Files.newOutputStream(target.toPath());
                 ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))
            ) {
                addEntry(null, source, zos);
            } catch (IOException e) {
                // An IOException surfaces as an unchecked exception; inside run it ends the thread
                // before fileStatus is marked.
                throw new RuntimeException(e);
            }
        }
        return target;
    }

    public Boolean getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(Boolean typeFlag) {
        this.typeFlag = typeFlag;
    }

    public String getDsname() {
        return dsname;
    }

    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public String getFilePathName() {
        return filePathName;
    }

    public void setFilePathName(String filePathName) {
        this.filePathName = filePathName;
    }

    public Map<String, Integer> getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(Map<String, Integer> fileStatus) {
        this.fileStatus = fileStatus;
    }

    public DataSourceService getService() {
        return service;
    }

    public void setService(DataSourceService service) {
        this.service = service;
    }

    public int getExportLen() {
        return exportLen;
    }

    public void setExportLen(int exportLen) {
        this.exportLen = exportLen;
    }

    public SingleReportTemplate getTemplate() {
        return template;
    }

    public void setTemplate(SingleReportTemplate template) {
        this.template = template;
    }

    public Map<String, String> getTypePeriod() {
        return typePeriod;
    }

    public void setTypePeriod(Map<String, String> typePeriod) {
        this.typePeriod = typePeriod;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public String getReportID() {
        return reportID;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    /**
     * 按排序类型导出并压缩导出文件
     */
    @Override
    public void run() {
        // Any other sortType skips both flows, but the zip step below still runs.
        if (sortType.equals(sortIndicator)) {
            TOPNSortIndicator();
        } else if (sortType.equals(sortThreshold)) {
            topnSortThreshold();
        }
        // Derived the same way zip() names its archive, e.g. "abc.xls" gives "abc.zip", so this
        // key matches the file actually created.
        String fn = export.getFn().substring(0, export.getFn().indexOf(".")) + ".zip";
        // The fixed report directory plus the export file name; zip writes the archive next to
        // that file.
        String path = File.separator + "var" + File.separator + "share" + File.separator + "oss" + File.separator + "uTraffic" +
                File.separator + "ReportFrameworkWebsite" + File.separator + "var" + File.separator + "puer_data" + File.separator + "report" +
                File.separator + export.getFn();
        zip(path);
        // Set last so the status only shows completion once the archive exists.
        fileStatus.put(fn, GENERATE_FLAG);
    }

    /**
     * 导出设备级导出文件并按指标分类导出各指标TOPN文件方法
     */
    public void TOPNSortIndicator() {
        boolean nextQueryFlag = true;
        QueryConditionDto querycondition = template.getQueryCondition();
        List<Map<String, String>> nameMap = template.getNameMap();
        // Keeps everything up to and including the first ".xls", e.g. "/r/a.xls.part" becomes
        // "/r/a.xls"; a path already ending in ".xls" is unchanged.
        String filePathNameCount = filePathName.substring(0, filePathName.indexOf(".xls")) + ".xls";
        LOGGER.error("export filePathName_count:{}", filePathNameCount);
        Map<String, Object> resultMap = getSupportedInd(nameMap, reportID);
        //过滤后的指标列表
        nameMap = (List<Map<String, String>>) resultMap.get("nameMapNew");

        // For this one report ID the full device listing is skipped and only the TopN sheets below
        // are written.
        if (!"bshPFj_0Qk69Lap1ZhdrPw".equals(reportID)) {
            //分页导出全部设备数据
            for (int i = 0; nextQueryFlag; i++) {
                File tmpFile = new File(filePathNameCount);
                // Example with exportLen 120000 and typeFlag true: pages start at 0, 50000 and
                // 100000 with lengths 50000, 50000 and 20000, exportLen reaches 0 and the loop
                // ends after three sheets.
                int startRow = i * MAX_LENGTH;
                int length = Math.min(MAX_LENGTH, exportLen);
                exportLen = Math.max(exportLen - MAX_LENGTH, 0);
                nextQueryFlag = exportLen > 0 && typeFlag;
                setPageDesc(querycondition, startRow, length);
                List<QueryResultDto> datalist = service.queryData(dsname, querycondition);
                if (datalist != null) {
                    LOGGER.error("export dataLength:" + datalist.size());
                    String name = template.getName();
                    // Later pages get a numeric suffix, giving sheets name, name_1, name_2.
                    name += i > 0 ? ("_" + i) : "";
                    export.writeTopnFiles(datalist, typePeriod, nameMap, querycondition, service.getDataUnitConfigs(dsname),
                            filePathNameCount, true, name, "");
                }
            }
        }

        // Resets paging to the first PAGELENGTH rows, replacing whatever page the loop above left
        // on the shared query condition.
        initPageDesc(querycondition);
        //对每个支持的指标按该列数据倒序查询前PAGELENGTH条
        List<Integer> supportedInd = (List<Integer>) resultMap.get("supportedInd");
        Map<String, String> indNames = (Map<String, String>) resultMap.get("indNames");
        // Walks the unfiltered template columns, but only IDs present in supportedInd get a query,
        // so the set matches the filtered list; columns with no i_id are skipped.
        for (Map<String, String> namemap : template.getNameMap()) {
            String iID = Objects.toString(namemap.get("i_id"), "");
            if (!iID.isEmpty()) {
                int id = Integer.parseInt(iID);
                if (supportedInd.contains(id)) {
                    // Orders are replaced, not appended, so each query sorts only by the current
                    // indicator, in descending order ("D").
                    setOrdersList(querycondition, iID);
                    List<QueryResultDto> datalist = service.queryData(dsname, querycondition);
                    if (datalist == null) {
                        continue;
                    }
                    String sheetName = Objects.toString(indNames.get(iID), "");
                    // An indicator with no recorded name yields the sheet name "TopN ".
                    sheetName = "TopN " + sheetName;
                    export.writeTopnFiles(datalist, typePeriod, nameMap, querycondition, service.getDataUnitConfigs(dsname),
                            filePathNameCount, true, sheetName, iID);
                }
            }
        }
    }

    /**
     * Installs a fresh page map starting at row 0 with PAGELENGTH rows.
     */
    private void initPageDesc(QueryConditionDto querycondition) {
        Map<String, Object> pageDesc = new HashMap<>();
        pageDesc.put("startRow", 0);
        pageDesc.put("length", PAGELENGTH);
        querycondition.setPageDesc(pageDesc);
    }

    /**
     * Builds a single-element order list so the query sorts by this indicator alone, descending.
     */
    private void setOrdersList(QueryConditionDto querycondition, String iID) {
        List<SortOrders> orderList = new ArrayList<>();
        SortOrders sortOrder = new SortOrders();
        sortOrder.setIID(iID);
        sortOrder.setOrderkey("D");
        orderList.add(sortOrder);
        querycondition.setOrders(orderList);
    }

    /**
     * Paging is applied only when typeFlag is true; otherwise the query keeps the page settings it
     * already had.
     */
    private void setPageDesc(QueryConditionDto querycondition, int startRow, int length) {
        if (typeFlag) {
            Map<String, Object> pageDesc = new HashMap<>();
            pageDesc.put("startRow", startRow);
            pageDesc.put("length", length);
            LOGGER.error("startRow:{} length:{}", startRow, length);
            querycondition.setPageDesc(pageDesc);
        }
    }

    /**
     * 按越限次数导出各报表的TOPN数据
     */
    public void topnSortThreshold() {
        // Uses the template's query condition and column list directly, so changes made here stay
        // on the template.
        QueryConditionDto querycondition = template.getQueryCondition();
        List<Map<String, String>> nameMap = template.getNameMap();

        // Adds seven day columns with no i_id to the list, so getSupportedInd keeps them for every
        // report.
        addColumns(querycondition, nameMap);

        //取TOP前五十条
        Map<String, Object> pageDesc = new HashMap<>();
        pageDesc.put("startRow", 0);
        pageDesc.put("length", PAGELENGTH);
        querycondition.setPageDesc(pageDesc);
        String filePathNameCount = filePathName.substring(0, filePathName.indexOf(".xls")) + ".xls";
        LOGGER.error("export filePathNameCount:{}", filePathNameCount);
        // HashMap iteration order is unspecified, so the order of the five report sheets is not
        // fixed.
        for (Map.Entry<String, String> en : REPORT_SUPPORTED_IND_MAP.entrySet()) {
            String report = en.getKey();
            // Issues one REST call per report; each report filters the same column list against
            // its own supported set.
            Map<String, Object> resultMap = getSupportedInd(nameMap, report);
            // The same query condition and page settings serve every report; the report ID passed
            // in selects the data.
            List<QueryResultDto> datalist = service.query4KTopNData(dsname, querycondition, sortThreshold, report);
            //过滤后的指标列表
            List<Map<String, String>> reportNameMap = (List<Map<String, String>>) resultMap.get("nameMapNew");
            // Sheet title comes from SHEET_NAME_MAP in the locale chosen at class load.
            export.writeTopnFiles(datalist, typePeriod, reportNameMap, querycondition, service.getDataUnitConfigs(dsname),
                    filePathNameCount, true, SHEET_NAME_MAP.get(report), Integer.toString(COUNT_THRESHOLD));
        }
    }

    /**
     * Requires a non-empty nameMap, since the last column supplies the resource type and base
     * index for the seven added columns.
     */
    public void addColumns(QueryConditionDto querycondition, List<Map<String, String>> nameMap) {
        //初始化设备越限天数的七列名称和index
        long dateFrom = querycondition.getDateFrom();
        //下面是为了取资源id
        Map<String, String> maxName = nameMap.get(nameMap.size() - 1);
        String resType = maxName.get("restypeid");
        // One day in milliseconds, 86,400,000, which still fits in an int before widening to long.
        long time = 1000 * 60 * 60 * 24;
        //超过七天的资源表也只提供显示七个点 即七天越限
        for (int i = 0; i < 7; i++) {
            // Each column is dateFrom plus a whole number of 24-hour steps, read back as a
            // calendar date in the default time zone.
            long date = dateFrom + time * i;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            int year = cal.get(Calendar.YEAR);
            //月份从 0 开始 需要做+1
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            Map<String, String> map = new HashMap<>();
            map.put("restypeid", resType);
            // Gives p_id values "0001" through "0007".
            map.put("p_id", "000" + (i + 1));
            // The label has no zero padding, in the form "(year.month.day)".
            map.put("name", "(" + year + "." + month + "." + day + ")");
            // This is string concatenation, not addition: a last index of "12" yields "121"
            // through "127".
            map.put("index", Integer.parseInt(maxName.get("index")) + Integer.toString(i + 1));
            nameMap.add(map);
        }
    }

    /**
     * 按指标导出，过滤掉 设备不支持的指标 和 "越限"指标（除各越限次数统计报表的指标可以保留）
     */
    private Map<String, Object> getSupportedInd(List<Map<String, String>> nameMap, String reportId) {
        // Returns a map with keys "supportedInd", "nameMapNew" and "indNames", or an empty map
        // when the REST call fails.
        Map<String, Object> resultMap = new HashMap<>();
        try {
            RestfulParametes parametes = new RestfulParametes();
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/utraffic/srv/monitorinstance/indicatormgr/querySupportedInd", parametes);
            // A missing response or any status other than 200 gives an empty map instead of
            // throwing.
            if (response == null || response.getStatus() != 200) {
                LOGGER.error("querySupportedInd result status is null or not {}", 200);
                return new HashMap<>();
            }
            result = JsonUtil.fromJson(response.getResponseContent(), Map.class);
            // Two-level lookup: the report's resource-type key from REPORT_SUPPORTED_IND_MAP, then
            // that entry's "supported" list of indicator IDs.
            List<Integer> supportedInd = result.get(REPORT_SUPPORTED_IND_MAP.get(reportId)).get("supported");
            List<Map<String, String>> nameMapNew = new ArrayList<>();
            Map<String, String> indNames = new HashMap<>();
            for (Map name : nameMap) {
                String value = Objects.toString(name.get("i_id"), "");
                // Columns without an indicator ID, such as resource columns and the added day
                // columns, are always kept.
                if (value.isEmpty()) {
                    nameMapNew.add(name);
                } else if (sortType.equals(sortIndicator) && supportedInd.contains(Integer.parseInt(value))) {
                    nameMapNew.add(name);
                    indNames.put(value, Objects.toString(name.get("name"), ""));
                } else if (sortType.equals(sortThreshold) && value.equals(Integer.toString(COUNT_THRESHOLD))) {
                    nameMapNew.add(name);
                    indNames.put(value, Objects.toString(name.get("name"), ""));
                } else if (sortType.equals(sortThreshold) && (null != REPORT_IND_MAP.get(reportId).get(value))
                        && supportedInd.contains(Integer.parseInt(REPORT_IND_MAP.get(reportId).get(value)))) {
                    nameMapNew.add(name);
                    indNames.put(value, Objects.toString(name.get("name"), ""));
                }
            }
            // These keys are read back, with casts, by both export flows.
            resultMap.put("supportedInd", supportedInd);
            resultMap.put("nameMapNew", nameMapNew);
            resultMap.put("indNames", indNames);
        } catch (ServiceException e) {
            // The keys are filled only after the loop, so this path also returns an empty map.
            LOGGER.error("querySupportedInd ServiceException, {} ", e);
        }
        return resultMap;
    }
}
