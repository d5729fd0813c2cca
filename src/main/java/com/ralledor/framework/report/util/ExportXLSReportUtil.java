/*
 * Writes report data to a legacy .xls workbook using Apache POI. For each report, exportReport
 * first adds a picture sheet from its images and then a table sheet from its cell rows, and after
 * that it empties both lists on the report. The workbook is written to the DTO's absolute file
 * path only after all reports are added. Numeric cells are rounded to a per-cell precision and
 * coloured through a cache of one style per colour. getColor maps AWT colours onto POI's indexed
 * palette, and the table step repaints the LIGHT_YELLOW palette entry.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportXLSReportUtil {

    protected static final Logger LOGGER = LoggerFactory.getLogger(ExportXLSReportUtil.class);

    private static final int RGB_R = 255;

    private static final int RGB_G = 220;

    private static final int RGB_B = 0;

    private static final int RGB_G_1 = 100;

    private static final int DEFAULT_PRECISION = 2;

    /**
     * Returns 1 on success and -1 when any exception occurs while writing, including bad cell
     * values raised inside the table step.
     */
    public static int exportReport(ExportReportDto exportReportDto) {
        String filePath = exportReportDto.getAbsoluteFilePath();
        //建立新的Excel表格
        try (OutputStream out = Files.newOutputStream(Paths.get(filePath)); HSSFWorkbook hssfWorkbook = new HSSFWorkbook()) {
            List<SingleExportReport> singleReports = exportReportDto.getSingleExportReports();
            if (null == singleReports || singleReports.isEmpty()) {
                return 1;
            }
            for (SingleExportReport singleReport : singleReports) {
                List<BufferedImage> bufferedImages = singleReport.getImages();
                exportPicToNewSheet(hssfWorkbook, bufferedImages);
                List<List<ExportReportCell>> datas = singleReport.getDatas();
                exportTableToNewSheet(hssfWorkbook, datas);
                // Clears the report's image and data lists after both sheets are built, so the
                // caller's DTO no longer holds them once the export returns.
                clearData(singleReport);
            }
            // 把创建的内容写到指定文件里
            hssfWorkbook.write(out);
            return 1;
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException:{}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("IOException:{}", e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Exception:{}", e.getMessage());
        }
        return -1;
    }

    private static void clearData(SingleExportReport singleReport) {
        singleReport.getImages().clear();
        singleReport.getDatas().clear();
    }

    /**
     * Creates one sheet per non-empty data list, using row and column indexes that follow list
     * order. NUMBER cells get numeric values, and every other type is written as rich text.
     */
    private static void exportTableToNewSheet(HSSFWorkbook hssfWorkbook, List<List<ExportReportCell>> datas) {
        //数据为空时不创建表格工作表
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        String sheetName = AnalyzeDataExportUtil.getI18nValue("com.utraffic.app.report.excelTableSheet");
        HSSFSheet hssfSheet = hssfWorkbook.createSheet(sheetName);

        // One style per colour, since an xls workbook holds at most 4000 styles.
        Map<Color, CellStyle> colorStyles = new HashMap<>();
        int rowIndex = 0;
        for (List<ExportReportCell> rowData : datas) {
            HSSFRow hssfRow = hssfSheet.createRow(rowIndex);
            int colIndex = 0;
            for (ExportReportCell cellData : rowData) {
                HSSFCell cell = hssfRow.createCell(colIndex);
                if ("NUMBER".equals(cellData.getType())) {
                    //数值类型的单元格
                    cell.setCellType(CellType.NUMERIC);
                    // "--" stays as the cell content only when the value is null; otherwise the
                    // rounded number replaces it.
                    cell.setCellValue("--");
                    if (cellData.getValue() != null) {
                        // The value is rounded by formatting and parsing back. For example,
                        // 3.14159 with precision 2 uses "%.2f" to give "3.14" and then 3.14. The
                        // PRECISION property must be an Integer, since any other class fails the
                        // cast and the export then returns -1.
                        Double value = Double.parseDouble(cellData.getValue().toString());
                        Object precisionObj = cellData.getExtProperty("PRECISION");
                        int precision = precisionObj == null ? DEFAULT_PRECISION : (int) precisionObj;
                        // 将数值处理为带有指定格式的字符串
                        String formatStr = "%." + precision + "f";
                        String formatValue = String.format(formatStr, value);
                        cell.setCellValue(Double.parseDouble(formatValue));
                    }
                    // The COLOR property must be a java.awt.Color. Cells with equal colours reuse
                    // the cached style, so each distinct colour creates only one style and one
                    // font per sheet.
                    Color colorObj = (Color) cellData.getExtProperty("COLOR");
                    if (colorObj != null) {
                        CellStyle cellStyle = colorStyles.get(colorObj);
                        if (cellStyle == null) {
                            cellStyle = hssfWorkbook.createCellStyle();
                            //设置字体颜色
                            HSSFFont font = hssfWorkbook.createFont();
                            font.setColor((short) getColor(colorObj));
                            cellStyle.setFont(font);
                            colorStyles.put(colorObj, cellStyle);
                        }
                        cell.setCellStyle(cellStyle);
                    }
                } else {
                    //字符串类型的单元格
                    cell.setCellType(CellType.STRING);
                    cell.setCellValue("");
                    if (cellData.getValue() != null) {
                        String cellValue = cellData.getValue().toString();
                        // Turns an escaped quote (backslash followed by a double quote) back into
                        // a bare double quote before the text is translated, e.g. a\"b becomes
                        // a"b.
                        if (cellValue.contains("\\\"")) {
                            cellValue = cellValue.replace("\\\"", "\"");
                        }
                        HSSFRichTextString text = new HSSFRichTextString(ExportReportFileUtils.translate(cellValue));
                        cell.setCellValue(text);
                    }
                }
                colIndex++;
            }
            rowIndex++;
        }
        // Repaints the LIGHT_YELLOW palette slot to RGB (255, 220, 0) for the whole workbook.
        // getColor sends Color.ORANGE to that slot, so orange text shows in this colour. This runs
        // only when some table sheet was created.
        HSSFPalette hp = hssfWorkbook.getCustomPalette();
        hp.setColorAtIndex(IndexedColors.LIGHT_YELLOW.getIndex(), (byte) RGB_R, (byte) RGB_G, (byte) RGB_B);

    }

    /**
     * Stacks all non-null images vertically in one new sheet, each encoded as PNG and anchored by
     * cell spans derived from its pixel size.
     */
    private static void exportPicToNewSheet(HSSFWorkbook hssfWorkbook, List<BufferedImage> bufferedImages)
            throws IOException {
        if (bufferedImages == null || bufferedImages.isEmpty()) {
            return;
        }
        //新建一个图片工作表
        String sheetName = AnalyzeDataExportUtil.getI18nValue("com.utraffic.app.report.excelPictureSheet");
        HSSFSheet hssfSheet = hssfWorkbook.createSheet(sheetName);

        //准备将图片写到POI文档
        HSSFPatriarch patriarch = hssfSheet.createDrawingPatriarch();
        // The column and the dx and dy offsets stay fixed, so every image starts at column 1 at
        // the top-left of its cell; only the start row advances.
        int totalDX = 0;
        int totalDY = 0;
        int totalCol = 1;
        int totalRow = 1;
        int rowSeparator = 2;
        for (BufferedImage bufferedImage : bufferedImages) {
            if (bufferedImage == null) {
                continue;
            }
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();

            //图片导出为字节数组
            ImageIO.write(bufferedImage, "PNG", byteArrayOut);

            // Pixel size times 16, integer-divided by the Constants picture size, gives the number
            // of whole cells spanned. The remainder becomes the end offset inside the last cell.
            int col = width * 16 / Constants.PICTURE_WIDTH, row = height * 16 / Constants.PICTURE_HEIGHT;

            int dx = width * 16 % Constants.PICTURE_WIDTH, dy = height * 16 % Constants.PICTURE_HEIGHT;
            //图片锚点，可理解成放置图片格子

            HSSFClientAnchor anchor = new HSSFClientAnchor(totalDX, totalDY, totalDX + dx, totalDY + dy, (short) totalCol,
                    totalRow, (short) (totalCol + col), totalRow + row);

            // The next image starts after this image's rows, plus one row, plus a two-row gap. For
            // example, an image at row 1 spanning 5 rows puts the next image at row 9.
            totalRow = totalRow + row + 1 + rowSeparator;
            //不随单元格移动和变动大小
            anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);

            //将图片加入工作簿
            int pictureIndex = hssfWorkbook.addPicture(byteArrayOut.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);

            patriarch.createPicture(anchor, pictureIndex);
        }
    }


    /**
     * Maps colours onto palette indexes: RED to RED, RGB (255, 100, 0) to LIGHT_ORANGE, AWT ORANGE
     * (255, 200, 0) to the repainted LIGHT_YELLOW, and BLUE to BLUE. Any other colour falls back
     * to BLACK.
     */
    private static int getColor(Color colorObj) {
        Color specialColor = new Color(RGB_R, RGB_G_1, RGB_B);
        if (colorObj.equals(Color.RED)) {
            return IndexedColors.RED.getIndex();
        } else if (colorObj.equals(specialColor)) {
            return IndexedColors.LIGHT_ORANGE.getIndex();
        } else if (colorObj.equals(Color.ORANGE)) {
            return IndexedColors.LIGHT_YELLOW.getIndex();
        } else if (colorObj.equals(Color.BLUE)) {
            return IndexedColors.BLUE.getIndex();
        } else {
            return IndexedColors.BLACK.getIndex();
        }
    }
}
