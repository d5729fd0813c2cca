/*
 * Runs ExportThread end to end. The thread queries the in-memory source through DataSourceService,
 * writes the results with ExportReportDataService into an .xls workbook in a temporary folder, and
 * marks the file in a shared status map. export() builds and joins one thread per chart type, then
 * reopens the file and returns its Data sheet for the tests to compare headers and rows. Cases
 * cover the table, line, bar and pie layouts, writing into an existing file past one sheet's row
 * limit, unit conversion of columns, paged queries for long exports, and a failed write by
 * PoiWriter.
 */
package com.ralledor.framework.report.service;

import static com.ralledor.framework.report.service.ExportReportUintServiceTest.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralledor.framework.report.MemoryDataSource;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.XCondition;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportThreadTest {

    @TempDir
    Path tmp;

    private final MemoryDataSource ds = new MemoryDataSource("mem");

    private final DataSourceService service = new DataSourceService();

    private final Map<String, Integer> status = new HashMap<>();

    /**
     * Two routers carry indicator 101. The source is registered only for data here, and the unit
     * test registers it for units itself.
     */
    ExportThreadTest() {
        ds.add("r1", "Router 1", "101", 3.5).add("r2", "Router 2", "101", 9.25);
        service.registDataSource(List.of(ds));
    }

    private static SingleReportTemplate template() {
        XCondition indicator = new XCondition();
        indicator.setId("101");
        XCondition property = new XCondition();
        property.setId("showName");
        QueryConditionDto cond = new QueryConditionDto();
        cond.setIcondition(List.of(indicator));
        cond.setPcondition(List.of(property));
        cond.setDateFrom(1767261600000L);
        cond.setAdaptive(false);
        SingleReportTemplate template = new SingleReportTemplate();
        template.setQueryCondition(cond);
        // Name has index 0 and Traffic index 1, which gives the column order in the sheet. The
        // list is mutable so the unit test can append columns.
        template.setNameMap(new ArrayList<>(List.of(Map.of("name", "Traffic", "i_id", "101", "index", "1"),
            Map.of("name", "Name", "p_id", "showName", "index", "0"))));
        return template;
    }

    /**
     * When set, export() creates an empty file first, so the thread writes into a file that
     * already exists.
     */
    private boolean fileExists;

    private final SingleReportTemplate template = template();

    private Sheet export(String chartType, int exportLen) throws Exception {
        ExportReportDataService export = new ExportReportDataService("report-" + chartType, tmp.toString(), "Data");
        File file = new File(tmp.toFile(), export.getFn() + ".xls");
        if (fileExists) {
            Files.createFile(file.toPath());
        }
        ExportThread thread = new ExportThread(export, template, file.getPath());
        thread.setService(service);
        thread.setDsname("mem");
        // The chart type picks the layout, and its period label fills the Period column.
        thread.setTypePeriod(Map.of(chartType, "5 minutes"));
        thread.setFileStatus(status);
        // A positive exportLen switches on paged querying, with that many rows in total.
        thread.setTypeFlag(exportLen > 0);
        thread.setExportLen(exportLen);
        thread.start();
        thread.join();
        // The thread ends by marking the file with status 1 under its file name.
        assertEquals(1, status.get(file.getName()));
        try (HSSFWorkbook wb = new HSSFWorkbook(Files.newInputStream(file.toPath()))) {
            return wb.getSheet("Data");
        }
    }

    @Test
    void tableWritesHeaderAndOneRowPerObject() throws Exception {
        // A name that looks like a number is written back exactly as named.
        ds.add("r3", "1x2E5", "101", 1.0);
        Sheet sheet = export("table", 0);

        assertEquals(List.of("Name", "Traffic", "Time", "Period"), BuilderExportTest.row(sheet, 0));
        assertEquals(List.of("Router 1", "3.5"), BuilderExportTest.row(sheet, 1).subList(0, 2));
        assertEquals(List.of("Router 2", "9.25"), BuilderExportTest.row(sheet, 2).subList(0, 2));
        assertEquals("5 minutes", BuilderExportTest.row(sheet, 2).get(3));
        assertEquals(List.of("1x2E5", "1.0"), BuilderExportTest.row(sheet, 3).subList(0, 2));
    }

    @Test
    void tableIntoAnExistingFileHasNoHeaderAndGoesOnInANewSheet() throws Exception {
        // Together with r1 and r2 this makes 65536 objects, the row count of one .xls sheet.
        // Because the file already exists, no header is written, and the last object ends up on a
        // further sheet named sheet1.
        for (int i = 3; i <= 65536; i++) {
            ds.add("r" + i, "Router " + i, "101", 1.0);
        }
        fileExists = true;
        Sheet sheet = export("table", 0);

        assertEquals("Router 1", BuilderExportTest.row(sheet, 0).get(0));
        assertEquals("Router 65536", BuilderExportTest.row(sheet.getWorkbook().getSheet("sheet1"), 0).get(0));
    }

    @Test
    void writerReportsAFailedWrite() throws Exception {
        File dir = tmp.resolve("gone").toFile();
        // The constructor creates the directory, as the successful delete shows; once it is
        // removed, export() fails with IOException.
        PoiWriter writer = new PoiWriter("r", dir, "Data");
        assertTrue(dir.delete());
        assertThrows(IOException.class, writer::export);
    }

    @Test
    void lineWritesOneRowPerResultThroughExportExternel() throws Exception {
        Sheet sheet = export("line", 0);

        assertEquals(List.of("Name", "Traffic", "Time", "Period"), BuilderExportTest.row(sheet, 0));
        assertEquals(List.of("Router 1", "3.5"), BuilderExportTest.row(sheet, 1).subList(0, 2));
        // Only the header and one data row appear, since the line layout writes one row per
        // result, not per object.
        assertEquals(1, sheet.getLastRowNum());
    }

    @Test
    void barWritesEveryObjectOfTheFirstResult() throws Exception {
        Sheet sheet = export("bar", 0);

        // The sheet holds the header plus both routers of the first result.
        assertEquals(2, sheet.getLastRowNum());
        assertEquals(List.of("Router 2", "9.25"), BuilderExportTest.row(sheet, 2).subList(0, 2));
    }

    @Test
    void pieReadsPropertyAndIndicatorValues() throws Exception {
        Sheet sheet = export("pie", 0);

        assertEquals(List.of("Name", "Traffic", "Time", "Period"), BuilderExportTest.row(sheet, 0));
        assertEquals(List.of("Router 2", "9.25"), BuilderExportTest.row(sheet, 2).subList(0, 2));
    }

    private static XCondition unitIndicator(String id, String dataunit, String defaultUnit) {
        XCondition indicator = new XCondition();
        indicator.setId(id);
        indicator.setDataunit(dataunit);
        indicator.setDefaultUnit(defaultUnit);
        return indicator;
    }

    @Test
    void unitColumnsAreConvertedToTheExportUnitInEveryChart() throws Exception {
        ds.unitConfigs.put("DateTime", Map.of("date", unit(1, null, false)));
        ds.unitConfigs.put("Flow", Map.of("KB", unit(1024, "MB", false), "MB", unit(1, null, false)));
        ds.unitConfigs.put("ExportFlow", Map.of("MB", unit(2, null, false)));
        ds.unitConfigs.put("Time", Map.of("s", unit(60, "min", false), "min", unit(1, null, false)));
        ds.unitConfigs.put("ExportTime", Map.of("min", unit(2, null, false)));
        service.registDataUnit(List.of(ds));
        // r1 gets 2048 KB, 3 MB, 1024 KB with MB as its default unit, and 100 s.
        ds.indicator("r1", "201", 2048).indicator("r1", "202", 3).indicator("r1", "203", 1024).indicator("r1", "204", 100);
        template.getQueryCondition().setIcondition(List.of(unitIndicator("101", null, null),
            unitIndicator("201", "Flow::KB", null), unitIndicator("202", "Flow::MB", null),
            unitIndicator("203", "Flow::KB", "MB"), unitIndicator("204", "Time::s", null)));
        template.getNameMap().addAll(List.of(Map.of("name", "In", "i_id", "201", "index", "2"),
            Map.of("name", "Out", "i_id", "202", "index", "3"), Map.of("name", "Peak", "i_id", "203", "index", "4"),
            Map.of("name", "Busy", "i_id", "204", "index", "5")));

        for (String chartType : List.of("table", "line", "bar")) {
            Sheet sheet = export(chartType, 0);
            assertEquals(List.of("Name", "Traffic", "In(MB)", "Out(MB)", "Peak(MB)", "Busy(min)"),
                BuilderExportTest.row(sheet, 0).subList(0, 6), chartType);
            // 2048/1024 is 2.0 MB, 3 MB stays 3.0, 1024 KB shown in MB is 1.0, and 100 s over 60
            // is 1.67 min at two decimals. The headers gain the unit, and every chart type must
            // give the same first row.
            assertEquals(List.of("Router 1", "3.5", "2.0", "3.0", "1.0", "1.67"),
                BuilderExportTest.row(sheet, 1).subList(0, 6), chartType);
        }
    }

    @Test
    void longTableExportIsQueriedInPages() throws Exception {
        Sheet sheet = export("table", 12000);

        // The 12000 requested rows are queried in pages of 5000: 0 to 5000, 5000 to 10000, then
        // the 2000 left.
        assertEquals(List.of(Map.of("startRow", 0, "length", 5000), Map.of("startRow", 5000, "length", 5000),
            Map.of("startRow", 10000, "length", 2000)), ds.pages);
        // Each of the three pages returns both routers, giving six rows under the header, the last
        // of them Router 2.
        assertEquals(6, sheet.getLastRowNum());
        assertEquals("Name", BuilderExportTest.row(sheet, 0).get(0));
        assertEquals("Router 2", BuilderExportTest.row(sheet, 6).get(0));
    }
}
