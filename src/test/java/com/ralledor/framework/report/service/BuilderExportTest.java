/*
 * Tests Builder directly, without handlers or the export queue. Each case builds a two-row data
 * list from MemoryDataSource (r1 = 3.5, r2 = 9.25 Critical) and a two-column name map, calls build
 * with a type and then exportFileOut, and reads the output back. The cases cover four file types,
 * the flag that adds Time and Period columns, two PDF exports to one path, write failures raised
 * as UncheckedIOException, sheets added to caller-supplied HSSF and SXSSF workbooks, and rejection
 * of missing parts or an unknown type.
 */
package com.ralledor.framework.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ralledor.framework.report.MemoryDataSource;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuilderExportTest {

    /**
     * JUnit creates a new temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    Path tmp;

    /**
     * queryData returns copies in insertion order. dateFrom is set because the result is stamped
     * with it; the empty key list is ignored.
     */
    private static List<QueryResultDto> data() {
        MemoryDataSource ds = new MemoryDataSource("mem");
        ds.add("r1", "Router 1", "101", 3.5).add("r2", "Router 2", "101", 9.25).status("r2", "101", "Critical");
        QueryConditionDto cond = new QueryConditionDto();
        cond.setDateFrom(1767261600000L);
        return ds.queryData(cond, List.of());
    }

    /**
     * These name maps carry no index, and the headers come out as Name, Traffic, in list order.
     */
    private static List<Map<String, String>> names() {
        return List.of(Map.of("name", "Name", "p_id", "showName"), Map.of("name", "Traffic", "i_id", "101"));
    }

    /**
     * The arguments are the period shown in the Period column and the PDF tip ("5m"), the output
     * path, the time-line flag and the title.
     */
    private Builder builder(String fileName, boolean timeLine) {
        return new Builder("5m", tmp.resolve(fileName).toString(), timeLine, "Traffic report")
            .buildDataList(data()).buildAllNameMap(names());
    }

    /**
     * getLastCellNum is one past the last cell index, so the loop reads every cell in the row.
     */
    static List<String> row(Sheet sheet, int r) {
        List<String> values = new ArrayList<>();
        Row row = sheet.getRow(r);
        for (int c = 0; c < row.getLastCellNum(); c++) {
            values.add(row.getCell(c).toString());
        }
        return values;
    }

    @Test
    void eachFileTypeHoldsHeaderRowsAndThresholdColour() throws Exception {
        // Only a.xlsx and a.xls are built with the time line; the CSV, the PDF and b.xlsx are
        // built without it.
        builder("a.xlsx", true).build("xlsx").exportFileOut();
        builder("a.xls", true).build("xls").exportFileOut();
        builder("a.csv", false).build("csv").exportFileOut();
        builder("a.pdf", false).build("pdf").exportFileOut();
        builder("b.xlsx", false).build("xlsx").exportFileOut();

        try (Workbook wb = new XSSFWorkbook(tmp.resolve("a.xlsx").toFile())) {
            Sheet sheet = wb.getSheetAt(0);
            // The time line appends Time and Period columns, and each row's Period cell holds
            // "5m".
            assertEquals(List.of("Name", "Traffic", "Time", "Period"), row(sheet, 0));
            assertEquals(List.of("Router 1", "3.5"), row(sheet, 1).subList(0, 2));
            assertEquals("5m", row(sheet, 2).get(3));
            // Row 2 is r2, whose Critical status gives its value cell a red font.
            assertEquals(IndexedColors.RED.getIndex(),
                wb.getFontAt(sheet.getRow(2).getCell(1).getCellStyle().getFontIndex()).getColor());
        }
        try (Workbook wb = new HSSFWorkbook(Files.newInputStream(tmp.resolve("a.xls")))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals(List.of("Name", "Traffic", "Time", "Period"), row(sheet, 0));
            assertEquals(List.of("Router 2", "9.25"), row(sheet, 2).subList(0, 2));
            assertEquals(IndexedColors.RED.getIndex(),
                wb.getFontAt(sheet.getRow(2).getCell(1).getCellStyle().getFontIndex()).getColor());
        }
        try (Workbook wb = new XSSFWorkbook(tmp.resolve("b.xlsx").toFile())) {
            assertEquals(List.of("Name", "Traffic"), row(wb.getSheetAt(0), 0));
            assertEquals(List.of("Router 2", "9.25"), row(wb.getSheetAt(0), 2));
            assertEquals(IndexedColors.RED.getIndex(),
                wb.getFontAt(wb.getSheetAt(0).getRow(2).getCell(1).getCellStyle().getFontIndex()).getColor());
        }
        // Every line is quoted, including values written as text ("3.5"), and the first line
        // starts with a byte-order mark.
        assertEquals(List.of("\ufeff\"Name\",\"Traffic\"", "\"Router 1\",\"3.5\"", "\"Router 2\",\"9.25\""),
            Files.readAllLines(tmp.resolve("a.csv"), StandardCharsets.UTF_8));
        PdfReader reader = new PdfReader(tmp.resolve("a.pdf").toString());
        String text = new PdfTextExtractor(reader).getTextFromPage(reader.getNumberOfPages());
        reader.close();
        assertTrue(text.startsWith("Traffic report"), text);
        assertTrue(text.contains("Collection Period5m"), text);
        assertTrue(text.contains("Name Traffic"), text);
        // The extractor joins adjacent cells without a space, so "Router 2" and "9.25" read as
        // "Router 29.25".
        assertTrue(text.contains("Router 29.25"), text);

        // Exporting twice to c.pdf must leave a three-page file, and no PDF besides a.pdf and
        // c.pdf may appear in the directory.
        Builder append = new Builder("5m", tmp.resolve("c.pdf").toString(), false, "Traffic_5m_20260101120000")
            .buildDataList(data()).buildAllNameMap(names());
        append.build("pdf").exportFileOut();
        append.build("pdf").exportFileOut();
        reader = new PdfReader(tmp.resolve("c.pdf").toString());
        assertEquals(3, reader.getNumberOfPages());
        reader.close();
        assertEquals(List.of("a.pdf", "c.pdf"),
            Files.list(tmp).map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".pdf")).sorted().toList());
    }

    @Test
    void anUnwritableTargetIsReportedToTheCaller() throws Exception {
        // A regular file named "file" cannot be a parent directory, so every "file/a.<type>"
        // target fails; the type is passed as the assertion message.
        Files.writeString(tmp.resolve("file"), "x");
        for (String type : List.of("xlsx", "xls", "csv", "pdf")) {
            Builder builder = new Builder("5m", tmp.resolve("file/a." + type).toString(), false, "Traffic_5m")
                .buildDataList(data()).buildAllNameMap(names());
            assertThrows(UncheckedIOException.class, () -> builder.build(type).exportFileOut(), type);
        }
    }

    @Test
    void sheetsGoIntoTheCallersWorkbooks() throws Exception {
        // The path argument becomes the sheet name in the caller's workbook; nothing is written to
        // disk for these sheets.
        HSSFWorkbook hssf = new HSSFWorkbook();
        SXSSFWorkbook sxssf = new SXSSFWorkbook();
        new Builder("5m", "hs", true, "t").buildDataList(data()).buildAllNameMap(names()).buildHssfWorkbook(hssf).build("xls_sheet").exportFileOut();
        new Builder("5m", "hn", false, "t").buildDataList(data()).buildAllNameMap(names()).buildHssfWorkbook(hssf).build("xls_sheet").exportFileOut();
        new Builder("5m", "hp", false, "t").buildDataList(data()).buildAllNameMap(names()).buildHssfWorkbook(hssf)
            .buildBufferedImage(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)).build("xls_sheet").exportFileOut();
        new Builder("5m", "xs", false, "t").buildDataList(data()).buildAllNameMap(names()).buildSxssfWorkbook(sxssf).build("xlsx_sheet").exportFileOut();

        assertEquals(List.of("Name", "Traffic", "Time", "Period"), row(hssf.getSheet("hs"), 0));
        assertEquals(List.of("Router 1", "3.5"), row(hssf.getSheet("hs"), 1).subList(0, 2));
        // Without the time line the rows are as wide as the header, with or without a picture.
        assertEquals(List.of("Name", "Traffic"), row(hssf.getSheet("hn"), 0));
        assertEquals(List.of("Router 1", "3.5"), row(hssf.getSheet("hn"), 1));
        // Value cells in these sheets are numeric, unlike the quoted text in the CSV export.
        assertEquals(CellType.NUMERIC, hssf.getSheet("hn").getRow(1).getCell(1).getCellType());
        // The test expects the HSSF workbook to have a fourth sheet, at index 3, whose table has
        // numeric value cells.
        assertEquals(CellType.NUMERIC, hssf.getSheetAt(3).getRow(2).getCell(1).getCellType());
        assertEquals(List.of("Name", "Traffic"), row(hssf.getSheetAt(3), 0));
        assertEquals(List.of("Router 2", "9.25"), row(hssf.getSheetAt(3), 2));
        File out = tmp.resolve("x.xlsx").toFile();
        // The SXSSF workbook is written out by the test itself and reopened with XSSFWorkbook to
        // read its rows.
        try (var os = Files.newOutputStream(out.toPath())) {
            sxssf.write(os);
        }
        try (Workbook wb = new XSSFWorkbook(out)) {
            assertEquals(List.of("Name", "Traffic"), row(wb.getSheet("xs"), 0));
            assertEquals(List.of("Router 2", "9.25"), row(wb.getSheet("xs"), 2));
        }
    }

    /**
     * A Builder with no data list or name map is refused, and "PDF" is refused while "pdf" is
     * accepted, so the type match is case-sensitive.
     */
    @Test
    void missingPartsOrUnknownTypeAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new Builder("5m", "f", true, "t").build("pdf"));
        assertThrows(IllegalArgumentException.class, () -> builder("f", true).build("PDF"));
    }
}
