package com.ralledor.framework.report.util;

import com.ralledor.framework.report.dto.ExportReportCell;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.SingleExportReport;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes reports into one xlsx file through SXSSF. For each single report it adds a picture sheet
 * when the report has images, then a table sheet when it has rows.
 */
public class ExportXLSXReportUtil {

    protected static final Logger LOGGER = LoggerFactory.getLogger(ExportXLSXReportUtil.class);

    /**
     * Colour gradation of the RGB 255
     */
    private static final int RGB_R = 255;

    /**
     * Colour gradation of the RGB 220
     */
    private static final int RGB_G = 220;

    /**
     * Colour gradation of the RGB 0
     */
    private static final int RGB_B = 0;

    /**
     * Colour gradation of the RGB 100
     */
    private static final int RGB_G_1 = 100;

    /**
     * Default decimal scale
     */
    private static final int DEFAULT_PRECISION = 2;

    /**
     * Writes all single reports of the dto into one xlsx file.
     *
     * @param exportReportDto the reports and the target file path
     * @return 1 when the file was written, -1 on an I/O failure
     */
    public static int exportReport(ExportReportDto exportReportDto) {

        String filePath = exportReportDto.getAbsoluteFilePath();
        // The file is created or truncated before the reports are checked. A null or empty report
        // list therefore still leaves a file behind, and the method returns 1.
        try (OutputStream out = Files.newOutputStream(Paths.get(filePath))) {// CLOSE NOSONAR
            try (SXSSFWorkbook sxssfWorkbook = new SXSSFWorkbook()) {// CLOSE NOSONAR
                List<SingleExportReport> singleReports = exportReportDto.getSingleExportReports();
                if (null != singleReports && !singleReports.isEmpty()) {
                    for (SingleExportReport singleReport : singleReports) {
                        List<BufferedImage> bufferedImages = singleReport.getImages();
                        exportPicToNewSheet(sxssfWorkbook, bufferedImages);

                        List<List<ExportReportCell>> datas = singleReport.getDatas();
                        exportTableToNewSheet(sxssfWorkbook, datas);
                        // clear data to release memory
                        clearData(singleReport);
                    }
                    // The workbook is written only after every report's sheets exist. Sheet order
                    // follows the report list.
                    sxssfWorkbook.write(out);
                } else {
                    LOGGER.error("singleReports is null");
                }
            }
            // Also reached when there were no reports; that case is only logged.
            return 1;
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException:{}", e);
            return -1;
        } catch (IOException e) {
            LOGGER.error("IOException:{}", e);
            return -1;
        }
    }

    /**
     * method : clear data to release memory
     *
     * @param singleReport the report whose images and data are cleared
     */
    private static void clearData(SingleExportReport singleReport) {
        // Both lists must be non-null and modifiable here. The caller's report is emptied as a
        // side effect.
        singleReport.getImages().clear();
        singleReport.getDatas().clear();
    }

    /**
     * Writes the table data into a new sheet.
     *
     * @param sxssfWorkbook target workbook
     * @param datas         rows of cells
     */
    private static void exportTableToNewSheet(SXSSFWorkbook sxssfWorkbook, List<List<ExportReportCell>> datas) {
        if (null == datas || datas.isEmpty()) {
            return;
        }
        // create new sheet
        String sheetName = AnalyzeDataExportUtil.getI18nValue("com.utraffic.app.report.excelTableSheet");
        Sheet sheet = sxssfWorkbook.createSheet(sheetName);
        int rowIndex = 0;
        for (List<ExportReportCell> rowData : datas) {
            Row xssfRow = sheet.createRow(rowIndex);
            int colIndex = 0;
            for (ExportReportCell cellData : rowData) {
                Cell cell = xssfRow.createCell(colIndex);
                // Only cells typed "NUMBER" become numeric cells; every other type is written as
                // translated text.
                if ("NUMBER".equals(cellData.getType())) {
                    // if not null then parse double
                    if (cellData.getValue() != null) {
                        // The value's text must parse as a double. Otherwise a
                        // NumberFormatException escapes, because only I/O exceptions are caught.
                        Double value = Double.parseDouble(cellData.getValue().toString());
                        Object precisionObj = cellData.getExtProperty("PRECISION");
                        // A PRECISION property, when present, must be an Integer, or the cast
                        // throws ClassCastException.
                        int precision = (precisionObj == null) ? DEFAULT_PRECISION : (int) precisionObj;
                        String formatStr = "%." + precision + "f";// precision
                        // The stored number itself is rounded, not just its display. For example,
                        // 3.14159 with precision 2 gives "3.14", which is stored as 3.14.
                        String formatValue = String.format(formatStr, value);
                        cell.setCellValue(Double.parseDouble(formatValue));
                    } else {
                        // A null number is shown as the text "--", not as an empty numeric cell.
                        cell.setCellValue("--");
                    }
                    Color colorObj = (Color) cellData.getExtProperty("COLOR");
                    if (colorObj != null) {
                        // Each coloured cell gets its own style and font.
                        CellStyle cellStyle = sxssfWorkbook.createCellStyle();
                        XSSFFont font = new XSSFFont();
                        Font swbFont = sxssfWorkbook.createFont();
                        // The workbook's own font is used when possible, so the style refers to a
                        // font registered in this workbook.
                        if (swbFont instanceof XSSFFont) {
                            font = (XSSFFont) swbFont;
                        }
                        setColor(colorObj, font);
                        cellStyle.setFont(font);
                        cell.setCellStyle(cellStyle);
                    }
                } else {
                    if (cellData.getValue() != null) {
                        String cellValue = cellData.getValue().toString();
                        // Escaped quotes become plain quotes before translation, e.g. a\"b becomes
                        // a"b.
                        if (cellValue.contains("\\\"")) {
                            cellValue = cellValue.replace("\\\"", "\"");
                        }
                        cell.setCellValue(ExportReportFileUtils.translate(cellValue));
                    } else {
                        // A null text value still creates an empty cell, so later cells keep their
                        // column positions.
                        cell.setCellValue("");
                    }
                }
                colIndex++;
            }
            rowIndex++;
        }
    }

    /**
     * Draws the images one below the other into a new sheet.
     *
     * @param sxssfWorkbook  target workbook
     * @param bufferedImages images to draw
     */
    private static void exportPicToNewSheet(SXSSFWorkbook sxssfWorkbook, List<BufferedImage> bufferedImages)
        throws IOException {
        // No images means no picture sheet is created.
        if (null == bufferedImages || bufferedImages.isEmpty()) {
            return;
        }
        // create a new sheet and get its drawing
        String sheetName = AnalyzeDataExportUtil.getI18nValue("com.utraffic.app.report.excelPictureSheet");
        Sheet sheet = sxssfWorkbook.createSheet(sheetName);
        Drawing drawing = sheet.createDrawingPatriarch();
        int totalDX = 0;
        int totalDY = 0;
        int totalCol = 1;
        int totalRow = 1;
        int rowSeparator = 2;
        // Images are stacked vertically, all starting in column 1.
        for (int i = 0; i < bufferedImages.size(); i++) {
            BufferedImage bufferedImage = bufferedImages.get(i);
            // A null image is skipped and reserves no space.
            if (null == bufferedImage) {
                continue;
            }
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();

            // Encoded as PNG to match PICTURE_TYPE_PNG used when adding the picture.
            ImageIO.write(bufferedImage, "PNG", byteArrayOut);

            // convert the pixel size into whole columns and rows
            int col = (width * 16) / Constants.PICTURE_WIDTH;
            // Example: an image of 200 by 100 pixels gives 3200 and 1600. That is 3 whole columns
            // with dx 128, and 6 whole rows with dy 64.
            int row = (height * 16) / Constants.PICTURE_HEIGHT;

            // the remainder of DX and DY
            int dx = (width * 16) % Constants.PICTURE_WIDTH;
            int dy = (height * 16) % Constants.PICTURE_HEIGHT;

            int dx1 = 0;
            int dy1 = 0;

            // The anchor ends at offset dx/dy inside its last column and row.
            int dx2 = 0 + dx;
            int dy2 = 0 + dy;

            // the left top of the point
            int col1 = 1;
            int row1 = totalRow;

            // the right bottom of the point
            int col2 = col1 + col;
            int row2 = totalRow + row;

            // Record the row after the current picture so the next one starts below it
            totalRow = row2 + 1 + rowSeparator;
            // Example: an image starting at row 1 and spanning 6 rows ends at row 7. The next
            // image then starts at 7 + 1 + 2 = 10.
            XSSFClientAnchor anchor = new XSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);

            // add the PNG bytes to the workbook and place them at the anchor
            int pictureIndex = sxssfWorkbook.addPicture(byteArrayOut.toByteArray(),
                SXSSFWorkbook.PICTURE_TYPE_PNG);
            drawing.createPicture(anchor, pictureIndex);
        }
    }

    /**
     * Maps the cell colour onto the font colour.
     *
     * @param colorObj cell colour
     * @param font     font to colour
     */
    private static void setColor(Color colorObj, XSSFFont font) {
        // Only these colours are mapped; any other colour gives black. Color.equals compares RGB
        // and alpha. ORANGE is written as the RGB colour 255,220,0, while 255,100,0 maps to
        // LIGHT_ORANGE.
        Color specialColor = new Color(RGB_R, RGB_G_1, RGB_B);
        if (colorObj.equals(Color.RED)) {
            font.setColor(IndexedColors.RED.getIndex());
        } else if (colorObj.equals(specialColor)) {
            font.setColor(IndexedColors.LIGHT_ORANGE.getIndex());
        } else if (colorObj.equals(Color.ORANGE)) {
            font.setColor(new XSSFColor(new Color(RGB_R, RGB_G, RGB_B), new DefaultIndexedColorMap()));
        } else if (colorObj.equals(Color.BLUE)) {
            font.setColor(IndexedColors.BLUE.getIndex());
        } else {
            font.setColor(IndexedColors.BLACK.getIndex());
        }
    }
}
