/*
 * Runs the top-N export thread from start to finish against an in-memory data source and a local
 * REST stub that is started once for the class, then opens the zip it writes and reads back every
 * sheet of the workbook inside. Each test builds a template, runs the thread to completion with
 * start and join, and reduces each sheet to a string made of its name, its header cells and the
 * first cell of row 1. One set comparison then checks sheet names, column order and the top row
 * together. The report.var.path system property is replaced for the whole class and restored
 * afterwards.
 */
package com.ralledor.framework.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralledor.framework.report.MemoryDataSource;
import com.ralledor.framework.report.PlatformRest;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.XCondition;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportThreadTopnTest {

    /**
     * Directory the export writes its zip into; export() reads the archive back from here, so this
     * directory must exist and be writable where the tests run.
     */
    private static final String REPORT_DIR = "/var/share/oss/uTraffic/ReportFrameworkWebsite/var/puer_data/report";

    /**
     * Shared by all tests: started in start and stopped in stop.
     */
    private static HttpServer server;

    /**
     * Value report.var.path had before the class ran, so stop can put it back.
     */
    private static String varPath;

    private final DataSourceService service = new DataSourceService();

    /**
     * Filled by the export thread with one code per zip file name; export() expects 1 for its own
     * zip.
     */
    private final Map<String, Integer> status = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        server = PlatformRest.start();
        // Read before it is overwritten on the next line, otherwise the caller's value would be
        // lost.
        varPath = System.getProperty("report.var.path");
        System.setProperty("report.var.path", "/var/share/oss/uTraffic/var");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        // A null saved value means the property was unset, so it is cleared; System.setProperty
        // would throw NullPointerException for a null value.
        if (varPath == null) {
            System.clearProperty("report.var.path");
        } else {
            System.setProperty("report.var.path", varPath);
        }
    }

    /**
     * Each test instance registers a fresh source named "mem" with two ports for indicator 10001,
     * valued 8.0 and 2.0; the tests expect Port 1 as the first data row of every sheet.
     */
    ExportThreadTopnTest() {
        MemoryDataSource ds = new MemoryDataSource("mem");
        ds.add("p1", "Port 1", "10001", 8.0).add("p2", "Port 2", "10001", 2.0);
        service.registDataSource(List.of(ds));
    }

    /**
     * Column 0 is the Port property and column 1 is the Inbound indicator 10001; each extra id
     * becomes one more indicator column, named after the id, with the next index. For example,
     * template("10013", "10014") gives indices 0 to 3.
     */
    private static SingleReportTemplate template(String... moreIndicators) {
        List<Map<String, String>> nameMap = new ArrayList<>(List.of(
            new HashMap<>(Map.of("name", "Port", "p_id", "showName", "index", "0", "restypeid", "port")),
            new HashMap<>(Map.of("name", "Inbound", "i_id", "10001", "index", "1", "restypeid", "port"))));
        for (String id : moreIndicators) {
            nameMap.add(new HashMap<>(Map.of("name", id, "i_id", id, "index", "" + nameMap.size(), "restypeid", "port")));
        }
        List<XCondition> indicators = new ArrayList<>();
        // Skips column 0, the property, so every remaining column becomes one indicator condition
        // keyed by its i_id.
        for (Map<String, String> column : nameMap.subList(1, nameMap.size())) {
            XCondition condition = new XCondition();
            condition.setId(column.get("i_id"));
            indicators.add(condition);
        }
        XCondition property = new XCondition();
        property.setId("showName");
        QueryConditionDto cond = new QueryConditionDto();
        cond.setIcondition(indicators);
        cond.setPcondition(List.of(property));
        cond.setDateFrom(1767261600000L);
        cond.setAdaptive(false);
        SingleReportTemplate template = new SingleReportTemplate();
        template.setName("Ports");
        template.setQueryCondition(cond);
        template.setNameMap(nameMap);
        return template;
    }

    /**
     * Runs one export synchronously and returns one "name=header,header/first cell" string per
     * sheet. The workbook is found at fn/fn.xls inside the zip, where fn is the export file name.
     */
    private Set<String> export(String sortType, String reportId, String... moreIndicators) throws Exception {
        ExportReportDataService export = new ExportReportDataService("topn");
        ExportThreadTopn thread = new ExportThreadTopn(export, template(moreIndicators), "topn.xls", sortType, reportId);
        thread.setService(service);
        thread.setDsname("mem");
        thread.setTypePeriod(Map.of("table", "15 minutes"));
        thread.setFileStatus(status);
        // join blocks until the thread has finished, so the status entry and the zip are complete
        // before they are read.
        thread.start();
        thread.join();

        // The zip's base name is everything before the first dot of the export file name.
        String base = export.getFn().substring(0, export.getFn().indexOf('.'));
        assertEquals(1, status.get(base + ".zip"));
        Set<String> sheets = new HashSet<>();
        try (ZipFile zip = new ZipFile(new File(REPORT_DIR, base + ".zip"))) {
            ZipEntry entry = zip.getEntry(export.getFn() + "/" + export.getFn() + ".xls");
            try (HSSFWorkbook wb = new HSSFWorkbook(zip.getInputStream(entry))) {
                for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                    Sheet sheet = wb.getSheetAt(i);
                    List<String> header = new ArrayList<>();
                    // Row 0 holds the header cells and row 1 the first data row.
                    sheet.getRow(0).forEach(cell -> header.add(cell.toString()));
                    sheets.add(sheet.getSheetName() + "=" + String.join(",", header) + "/" + sheet.getRow(1).getCell(0));
                }
            }
        }
        return sheets;
    }

    @Test
    void sortIndicatorWritesDevicesThenOneSheetPerSupportedIndicator() throws Exception {
        // The extra indicator 10005 appears in no sheet, so only the template sheet and one TopN
        // sheet for Inbound are expected.
        Set<String> sheets = export("sortIndicator", "sUsTEKFjQNmSmqVhviPq0Q", "10005");

        assertEquals(Set.of("Ports=Port,Inbound/Port 1", "TopN Inbound=Port,Inbound/Port 1"), sheets);
    }

    @Test
    void sortThresholdWritesSevenDaysForEveryReport() throws Exception {
        Set<String> sheets = export("sortThreshold", "sUsTEKFjQNmSmqVhviPq0Q", "10013", "10014");

        Set<String> names = new HashSet<>();
        sheets.forEach(s -> names.add(s.substring(0, s.indexOf('='))));
        // Excel cuts sheet names at 31 characters.
        Set<String> expected = new HashSet<>();
        // Every report in SHEET_NAME_MAP must produce a sheet, except the one report id skipped
        // below.
        ExportThreadTopn.SHEET_NAME_MAP.forEach((report, name) -> {
            if (!"lPpTVK-GRNaXv3PYEpYzaA".equals(report)) {
                expected.add(name.substring(0, Math.min(31, name.length())));
            }
        });
        assertEquals(expected, names);
        // Every sheet's header ends with the same dated column, and every first data row is Port
        // 1.
        assertTrue(sheets.stream().allMatch(s -> s.endsWith(",(2026.1.7)/Port 1")), sheets.toString());
        // Each report filters the template's full column list, so the GPON report, which lacks
        // 10014, does not drop it from the switch and router reports.
        Set<String> with10014 = new HashSet<>();
        // The commas on both sides make this match 10014 only as a whole header cell, not as part
        // of a longer id.
        sheets.stream().filter(s -> s.contains(",10014,")).forEach(s -> with10014.add(s.substring(0, s.indexOf('='))));
        assertEquals(Set.of("TOP 50 Switch Port Threshold", "TOP 50 Router Port Threshold"), with10014, sheets.toString());
    }
}
