/*
 * Drives AnalyzeExportHandler end to end through the ExportReportManager queue, once for each
 * analysis method and file type. Each test then opens the written file with POI, a PDF text
 * extractor, line reading or ZipFile, and checks headers, row order, values and threshold font
 * colours. Every test instance registers a MemoryDataSource named mem holding r1 = 3, r2 = 9
 * (Critical) and r3 = 5. export() waits on the shared status map for the file's entry and requires
 * status 1. One template fills the condition fields for every method.
 */
package com.ralledor.framework.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ralledor.framework.report.MemoryDataSource;
import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class AnalyzeExportHandlerTest {

    /**
     * Fixed window start; the query window runs from FROM to FROM + HOUR.
     */
    static final long FROM = 1767261600000L;

    static final long HOUR = 3600000L;

    /**
     * Derived the same way as in the example; every exported file is looked for here.
     */
    static final File EXPORT_DIR = new File(new File(SysEnvironment.getVarPath()).getParentFile(),
        "UtrafficReportWebsite/var/puer_data/report");

    /**
     * Concurrent because export threads write into it while export() polls.
     */
    private final Map<String, Integer> status = new ConcurrentHashMap<>();

    private final DataSourceService service = new DataSourceService();

    /**
     * JUnit Jupiter creates a new instance for each test by default, so every test starts with a
     * fresh service, source and status map.
     */
    AnalyzeExportHandlerTest() {
        MemoryDataSource ds = new MemoryDataSource("mem");
        ds.add("r1", "Router 1", "101", 3.0).add("r2", "Router 2", "101", 9.0).add("r3", "Router 3", "101", 5.0);
        // r2 is Critical, so its value cell is expected in red.
        ds.status("r2", "101", "Critical");
        service.registDataSource(List.of(ds));
    }

    static AnalyzeReportExtendTemplate template(String fileType) {
        XCondition indicator = new XCondition();
        indicator.setId("101");
        indicator.setResTypeID("router");
        SameCompareReqDto cond = new SameCompareReqDto();
        cond.setIcondition(List.of(indicator));
        cond.setPeriod("h");
        cond.setDateFrom(FROM);
        cond.setDateTo(FROM + HOUR);
        // The current window equals the query window. The previous window lies 24 hours earlier,
        // from FROM − 24 h to FROM − 23 h.
        cond.setCurDateFrom(FROM);
        cond.setCurDateTo(FROM + HOUR);
        cond.setPreDateFrom(FROM - 24 * HOUR);
        cond.setPreDateTo(FROM - 23 * HOUR);
        // A single object, r1. checkParamRejectsBadInput shows that INDI_RINGCOMP refuses a
        // two-object list.
        cond.setObjList(List.of("r1"));
        cond.setTopN(2);
        cond.setOrders(List.of(new SortOrders()));
        cond.setGroupBy(List.of("showName"));
        // A mutable empty page descriptor. largeGroupToXlsIsSplitIntoZippedParts reads startRow
        // back from it after the export.
        cond.setPageDesc(new HashMap<>());
        AnalyzeReportExtendTemplate template = new AnalyzeReportExtendTemplate();
        template.setName("Traffic");
        template.setPeriodLable("1h");
        template.setFileType(fileType);
        template.setQueryCondition(cond);
        // The indicator entry is listed first but has index 1. The tests find Name in column 0, so
        // index, not list order, places the columns.
        template.setNameMap(new ArrayList<>(List.of(
            new HashMap<>(Map.of("i_id", "101", "name", "Traffic(b/s)", "index", "1")),
            new HashMap<>(Map.of("p_id", "showName", "name", "Name", "index", "0")))));
        return template;
    }

    private AnalyzeExportHandler handler(String methodType, AnalyzeReportExtendTemplate template) {
        AnalyzeExportHandler handler = new AnalyzeExportHandler();
        handler.setService(service);
        handler.setDsName("mem");
        handler.setMethodType(methodType);
        handler.setFileStatus(status);
        handler.setAnalyzeExtendTemplate(template);
        return handler;
    }

    /**
     * Requires checkParam to pass and takes the file name before queueing. It then polls up to 600
     * × 50 ms = 30 s; if no entry appears, status.get yields null and the assertion fails.
     */
    private File export(String methodType, AnalyzeReportExtendTemplate template) throws InterruptedException {
        AnalyzeExportHandler handler = handler(methodType, template);
        assertTrue(handler.checkParam());
        String fileName = handler.initFileName();
        ExportReportManager.getInstance().addExportTask(handler);
        for (int i = 0; i < 600 && !status.containsKey(fileName); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, status.get(fileName));
        return new File(EXPORT_DIR, fileName);
    }

    /**
     * Reads every row from 0 to getLastRowNum; a missing row or cell throws NullPointerException.
     */
    private static List<String> column(Sheet sheet, int col) {
        List<String> values = new ArrayList<>();
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            values.add(sheet.getRow(r).getCell(col).toString());
        }
        return values;
    }

    /**
     * TopN with topN 2 sorts 9 and 5 to Router 2 and Router 3 under the Name header. The file name
     * starts with the template name, a method label and the period label.
     */
    @Test
    void topNToXlsxKeepsOrderAndThresholdColour() throws Exception {
        File file = export("TOPN", template("XLSX"));

        assertTrue(file.getName().startsWith("Traffic_TopN Analysis_1h_"));
        try (Workbook wb = new XSSFWorkbook(file)) {
            Sheet sheet = wb.getSheet("Table");
            assertEquals(List.of("Name", "Router 2", "Router 3"), column(sheet, 0));
            assertEquals(9.0, sheet.getRow(1).getCell(1).getNumericCellValue());
            assertEquals(IndexedColors.RED.getIndex(),
                wb.getFontAt(sheet.getRow(1).getCell(1).getCellStyle().getFontIndex()).getColor());
        }
    }

    /**
     * Expects page 2 to hold the title, the "Collection Period" tip with the period label, the
     * header and the rows, with 9.0 shown as 9.00b/s.
     */
    @Test
    void compareToPdfHasTitleTipHeaderAndRows() throws Exception {
        File file = export("COMPARE", template("PDF"));

        PdfReader reader = new PdfReader(file.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(2);
        reader.close();
        assertTrue(text.contains("Traffic_Comparison Analysis_1h"), text);
        assertTrue(text.contains("Collection Period1h"), text);
        assertTrue(text.contains("Traffic(b/s)"), text);
        assertTrue(text.contains("Router 3"), text);
        assertTrue(text.contains("9.00b/s"), text);
    }

    /**
     * 4100 objects alternate Critical and Warning; the test expects the second source named mem to
     * be the one exported. Row 4100 is o4099, which is odd, hence Warning and blue. That many
     * coloured cells exceed the roughly 4000 cell styles an XLS workbook can hold.
     */
    @Test
    void groupToXlsKeepsThousandsOfColouredCells() throws Exception {
        MemoryDataSource many = new MemoryDataSource("mem");
        for (int i = 0; i < 4100; i++) {
            many.add("o" + i, "Router " + i, "101", (double) i).status("o" + i, "101", i % 2 == 0 ? "Critical" : "Warning");
        }
        service.registDataSource(List.of(many));

        File file = export("GROUP", template("XLS"));

        try (Workbook wb = new HSSFWorkbook(Files.newInputStream(file.toPath()))) {
            Sheet sheet = wb.getSheet("Table");
            assertEquals(4101, sheet.getPhysicalNumberOfRows());
            assertEquals(IndexedColors.BLUE.getIndex(),
                wb.getFontAt(sheet.getRow(4100).getCell(1).getCellStyle().getFontIndex()).getColor());
        }
    }

    @Test
    void sameCompareToCsvPairsCurrentAndPreviousValues() throws Exception {
        File file = export("INDI_SAMECOMP", template("CSV"));

        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals("\ufeff\"Name\",\"Indicator\",\"Current Time\",\"Current Value\",\"Previous Time\","
            + "\"Previous Value\",\"Same Period Ratio\"", lines.get(0));
        assertTrue(lines.get(2).startsWith("\"Router 2\",\"Traffic(b/s)\""), lines.get(2));
        assertTrue(lines.get(2).matches("\"Router 2\",\"Traffic\\(b/s\\)\",\"[^\"]+\",9\\.00,\"[^\"]+\",4\\.50,1\\.00"),
            lines.get(2));
    }

    /**
     * Rows stay in insertion order r1, r2, r3, so row 3 is Router 3 with 5.0.
     */
    @Test
    void ringCompareToXlsHasValueRatioAndTime() throws Exception {
        File file = export("INDI_RINGCOMP", template("XLS"));

        try (Workbook wb = new HSSFWorkbook(Files.newInputStream(file.toPath()))) {
            Sheet sheet = wb.getSheet("Table");
            assertEquals(List.of("Name", "Traffic(b/s)", "Ring Ratio", "Time"),
                List.of(column(sheet, 0).get(0), column(sheet, 1).get(0), column(sheet, 2).get(0), column(sheet, 3).get(0)));
            assertEquals(List.of("Name", "Router 1", "Router 2", "Router 3"), column(sheet, 0));
            assertEquals("5.0", sheet.getRow(3).getCell(1).toString());
        }
    }

    /**
     * Only Router 1 (3.0), the single object in objList, appears under the header.
     */
    @Test
    void indicatorCompareToXlsxWritesOneRowPerResult() throws Exception {
        File file = export("INDI_COMPARE", template("XLSX"));

        try (Workbook wb = new XSSFWorkbook(file)) {
            Sheet sheet = wb.getSheet("Table");
            assertEquals(List.of("Name", "Router 1"), column(sheet, 0));
            assertEquals(List.of("Traffic(b/s)", "3.0"), column(sheet, 1));
        }
    }

    @Test
    void groupToCsvWritesEveryObject() throws Exception {
        File file = export("GROUP", template("CSV"));

        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals("\"Router 3\",5.00", lines.get(3).substring(0, lines.get(3).lastIndexOf(',')));
    }

    /**
     * A total of 100000 makes the group export split into two XLS parts inside a zip. The final
     * startRow of 50000 means the second page began at row 50000. The earlier CSV must still exist
     * afterwards, and entry names are sorted because zip order is not asserted.
     */
    @Test
    void largeGroupToXlsIsSplitIntoZippedParts() throws Exception {
        AnalyzeReportExtendTemplate template = template("XLS");
        template.setTotal(100000L);
        File earlier = export("INDI_COMPARE", template("CSV"));

        File file = export("GROUP", template);

        assertTrue(file.getName().endsWith(".zip"));
        assertTrue(earlier.exists());
        try (ZipFile zip = new ZipFile(file)) {
            List<String> names = new ArrayList<>();
            zip.stream().forEach(e -> names.add(e.getName()));
            Collections.sort(names);
            String base = file.getName().replace(".zip", "");
            assertEquals(List.of(base + "-1.xls", base + "-2.xls"), names);
        }
        assertEquals(50000, template.getQueryCondition().getPageDesc().get("startRow"));
    }

    /**
     * Expects rejection of a slash in the name, a lowercase file type, and a defaultImg string
     * that is not taken as an image. Two objects are refused for ring comparison but accepted for
     * comparison.
     */
    @Test
    void checkParamRejectsBadInput() {
        AnalyzeReportExtendTemplate badName = template("PDF");
        badName.setName("a/b");
        AnalyzeReportExtendTemplate badType = template("pdf");
        AnalyzeReportExtendTemplate badImage = template("PDF");
        badImage.setImgmap(Map.of("defaultImg", "bm90IGFuIGltYWdl"));
        AnalyzeReportExtendTemplate badRequest = template("PDF");
        badRequest.getQueryCondition().setObjList(List.of("r1", "r2"));

        assertFalse(handler("TOPN", badName).checkParam());
        assertFalse(handler("TOPN", badType).checkParam());
        assertFalse(handler("TOPN", badImage).checkParam());
        assertFalse(handler("INDI_RINGCOMP", badRequest).checkParam());
        assertTrue(handler("COMPARE", badRequest).checkParam());
    }
}
