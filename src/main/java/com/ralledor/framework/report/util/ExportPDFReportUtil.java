/*
 * Builds a PDF file from an ExportReportDto with iText: an optional full-page cover image, then
 * one page per SingleExportReport that holds a top image, a centred title, the report's chart
 * images, a data table and a bottom-right image. exportReport drives the flow and calls
 * addDocument for each report. addDocument picks A4, A2 or A1 from the header column count, and
 * setImageScale uses the same thresholds for chart scaling. Table cells typed NUMBER are rescaled
 * to K/M/G units taken from the unit in parentheses at the end of their column header. After its
 * page is written, each report's image and data lists are emptied. Images and the font come from
 * fixed paths under the application root.
 */
package com.ralledor.framework.report.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.ralledor.framework.report.dto.ExportReportCell;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.SingleExportReport;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <结果导出PDF格式>
 *
 */
public final class ExportPDFReportUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportPDFReportUtil.class);

    /**
     * Font sizes in points for the page title, the table header cells, and the body and tip text.
     */
    private static final int TITLE_FONTSIZE = 15;
    private static final int HEADER_FONTSIZE = 10;
    private static final int BODY_FONTSIZE = 8;

    // 单位转换, 换算关系
    private static final long K_BPS_UNIT_VALUE = 1000;
    /**
     * Decimal steps for rates in b/s: 1,000,000 and 1,000,000,000.
     */
    private static final long M_BPS_UNIT_VALUE = K_BPS_UNIT_VALUE * K_BPS_UNIT_VALUE;
    private static final long G_BPS_UNIT_VALUE = K_BPS_UNIT_VALUE * M_BPS_UNIT_VALUE;

    /**
     * Binary steps for amounts in b: 1024, 1,048,576 and 1,073,741,824.
     */
    private static final long K_BIT_UNIT_VALUE = 1024;
    private static final long M_BIT_UNIT_VALUE = K_BIT_UNIT_VALUE * K_BIT_UNIT_VALUE;
    private static final long G_BIT_UNIT_VALUE = K_BIT_UNIT_VALUE * M_BIT_UNIT_VALUE;

    private static final int MARGIN_LEN_20 = 20;
    /**
     * Header column count thresholds: 11 to 15 columns selects A2 and 16 or more selects A1.
     * setImageScale uses the same bounds.
     */
    private static final int HEADER_SIZE_11 = 11;
    private static final int HEADER_SIZE_16 = 16;
    private static final int WIDTH_300 = 300;
    private static final int WIDTH_FLOAT_2 = 2;
    private static final int DEFAULT_WIDTH_100 = 100;
    private static final int DEFAULT_WIDTH_300 = 300;
    private static final int DEFAULT_HIGH_100 = 100;
    private static final int DEFAULT_HIGH_300 = 300;
    private static final int DEFAULT_SPACING_2 = 2;
    private static final int DEFAULT_SPACING_15 = 15;
    /**
     * Chart width in points; the height follows the image's aspect ratio.
     */
    private static final float FIXED_WIDTH = 500F;
    private static final int DEFAULT_PRECISION = 2;
    private static final int DEFAULT_WIDTH_PERCENTAGE = 100;

    private static final String PNG = "PNG";

    private ExportPDFReportUtil() {

    }

    /**
     * <pdf结果导出>
     *
     * @return 成功返回1, 失败返回-1
     */
    public static int exportReport(ExportReportDto exportReportDto) {
        // Both are declared outside the try so the finally block can close whatever was opened
        // before a failure.
        Document document = null;
        OutputStream fos = null;
        try {
            // Creates the target file, or truncates it if it already exists.
            fos = Files.newOutputStream(Paths.get(exportReportDto.getAbsoluteFilePath()));
            ImageIO.setUseCache(false);
            //先产生A4大小的doc, 有数据时在改变大小
            document = new Document(PageSize.A4, 1, 1, 1, 0);
            // The writer must be attached before open() so that everything added afterwards is
            // written to the stream.
            PdfWriter.getInstance(document, fos);
            document.open();
            Rectangle rectangle = document.getPageSize();
            // Page size is still A4 here, so the cover fills the first page.
            Image coverPicture = getCoverPicture(rectangle.getWidth(), rectangle.getHeight());
            // The cover page is added only when the cover image file exists; the per-report pages
            // are written either way.
            if (coverPicture != null) {
                document.add(coverPicture);
            }
            List<SingleExportReport> singleExportReports = exportReportDto.getSingleExportReports();
            for (SingleExportReport singleReport : singleExportReports) {
                // 每个网元的结果对应一个页面
                addDocument(document, singleReport);
                // Empties the lists inside the caller's DTO, so the same DTO cannot be exported a
                // second time with its data.
                clearData(singleReport);
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException: {}", e.getMessage());
            return -1;
        } catch (BadElementException e) {
            LOGGER.error("BadElementException: {}", e.getMessage());
            return -1;
        } catch (DocumentException e) {
            LOGGER.error("DocumentException: {}", e.getMessage());
            return -1;
        } catch (IOException e) {
            LOGGER.error("IOException: {}", e.getMessage());
            return -1;
        } finally {
            // 关闭文档
            closeStream(document, fos);
        }
        // Reached only when none of the caught exceptions occurred. Unchecked exceptions propagate
        // after the finally block has run.
        return 1;
    }

    private static void clearData(SingleExportReport singleReport) {
        singleReport.getImages().clear();
        singleReport.getDatas().clear();
    }

    /**
     * The document is closed first because closing it flushes the remaining PDF content into the
     * stream. The stream is closed in finally, so it is released even if document.close() throws.
     * A failure to close the stream is only logged.
     */
    private static void closeStream(Document document, OutputStream fos) {
        try {
            // 关闭文档
            if (document != null) {
                document.close();
            }
        } finally {
            // 关闭流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOGGER.error("close fos error");
                }
            }
        }
    }


    /**
     * <一个网元的导出内容>
     *
     * @param document
     * @param singleReport
     */
    private static void addDocument(Document document, SingleExportReport singleReport) throws IOException {
        // The first data row is the table header. It is null when the report has no data, and that
        // case falls back to A4.
        List<ExportReportCell> header = singleReport.getDatas() == null
                || singleReport.getDatas().size() == 0 ? null : singleReport.getDatas().get(0);
        // With 12 header columns the page is A2, with 20 it is A1, and with 8 or no header it is
        // A4.
        if (header != null && header.size() >= HEADER_SIZE_11) {
            if (header.size() < HEADER_SIZE_16) {
                // 大于10
                document.setPageSize(PageSize.A2);
            } else {
                // 大于15
                document.setPageSize(PageSize.A1);
            }
        } else {
            document.setPageSize(PageSize.A4);
        }
        // The 20-point margins replace the 1-point cover margins and, like the size, apply from
        // the next page.
        document.setMargins(MARGIN_LEN_20, MARGIN_LEN_20, MARGIN_LEN_20, MARGIN_LEN_20);
        // 新页将改变后的尺寸应用上
        document.newPage();
        // 为文档添加顶部的图片
        document.add(getPageTopPic());

        // 为文档增加title
        document.add(getTitleParagraph(singleReport.getSingleReportName()));

        // 为文档添加图片
        List<BufferedImage> bufferedImages = singleReport.getImages();
        // Computed here, before exportTableData removes the header row from the list.
        int exTableSize = header == null ? 0 : header.size();
        exportPicture(document, bufferedImages, exTableSize);

        // 为文档添加表格数据
        List<List<ExportReportCell>> datas = singleReport.getDatas();
        // Optional text shown above the table, read from the report's extra parameters.
        String tableTopTip = (String) singleReport.getExtParam("tableTopTipKey");
        exportTableData(document, tableTopTip, datas);

        // 为文档添加底部图片
        Image buttomImage = getPageButtomPic();
        // With the image 300 points wide, an x of page width minus 300 makes its right edge meet
        // the page's right edge at the bottom.
        buttomImage.setAbsolutePosition(document.getPageSize().getWidth() - WIDTH_300, 0);  //设置右下边位置
        document.add(buttomImage);
    }

    /**
     * 封面图片
     *
     * @param width
     * @param height
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    private static Image getCoverPicture(float width, float height) throws IOException, DocumentException {
        // Returns null when the file is absent, in which case no cover page is added. The image is
        // re-encoded to PNG bytes because iText builds its Image from that byte array.
        String coverPicPath = SysEnvironment.getAppRoot() + "/pub/Pdfsource/uTraffic reports.png";
        File coverPicFile = new File(coverPicPath);
        if (coverPicFile.exists()) {
            BufferedImage bufferedImage = ImageIO.read(coverPicFile);
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, PNG, byteArrayOut);
            Image coverImage = Image.getInstance(byteArrayOut.toByteArray());
            coverImage.setAlignment(Element.ALIGN_CENTER);
            // On A4 (595 x 842 points) the cover is drawn at 593 x 840.
            coverImage.scaleAbsolute(width - WIDTH_FLOAT_2, height - WIDTH_FLOAT_2);
            return coverImage;
        }
        return null;
    }

    /**
     * 页面顶部图片
     *
     * @return
     * @throws IOException
     * @throws BadElementException
     */
    private static Image getPageTopPic() throws IOException, BadElementException {
        // There is no existence check here; a missing file surfaces as an IOException, and
        // exportReport then returns -1.
        String topImagePath = SysEnvironment.getAppRoot() + "/pub/Pdfsource/utraffictop.PNG";
        ByteArrayOutputStream topbyteArrayOut = new ByteArrayOutputStream();
        BufferedImage topbufferedImage = ImageIO.read(new File(topImagePath));
        ImageIO.write(topbufferedImage, PNG, topbyteArrayOut);
        Image topimage = Image.getInstance(topbyteArrayOut.toByteArray());
        topimage.setAlignment(Element.ALIGN_LEFT);
        Float tw = topimage.getWidth();
        Float th = topimage.getHeight();
        // Scales to 100 points wide and keeps the aspect ratio; for example, a 400 x 200 image
        // becomes 100 x 50.
        topimage.scaleAbsolute(DEFAULT_HIGH_100, DEFAULT_HIGH_100 * (th / tw));
        return topimage;
    }

    /**
     * 页面尾部图片
     *
     * @return
     * @throws IOException
     * @throws BadElementException
     */
    private static Image getPageButtomPic() throws IOException, BadElementException {
        String buttomImagePath = SysEnvironment.getAppRoot() + "/pub/Pdfsource/utrafficbotton.PNG";
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        BufferedImage buttomBufferedImage = ImageIO.read(new File(buttomImagePath));
        ImageIO.write(buttomBufferedImage, PNG, byteArrayOut);
        Image buttomImage = Image.getInstance(byteArrayOut.toByteArray());
        buttomImage.setAlignment(Element.ALIGN_LEFT);
        Float width = buttomImage.getWidth();
        Float height = buttomImage.getHeight();
        // Scales to 300 points wide; for example, a 600 x 150 image becomes 300 x 75.
        buttomImage.scaleAbsolute(DEFAULT_WIDTH_300, DEFAULT_HIGH_300 * (height / width));
        return buttomImage;
    }

    /**
     * 页面标题
     *
     * @param singleReportName
     * @return
     */
    private static Paragraph getTitleParagraph(String singleReportName) {
        Paragraph titleParagraph = new Paragraph(singleReportName, getCommonFont(TITLE_FONTSIZE, null));
        titleParagraph.setAlignment(Element.ALIGN_CENTER);
        return titleParagraph;
    }

    /**
     * 表格提示语
     *
     * @param tableTitle
     * @return
     */
    private static Paragraph getTableTitleParagraph(String tableTitle) {
        Paragraph titleParagraph = new Paragraph(tableTitle, getCommonFont(BODY_FONTSIZE, null));
        titleParagraph.setSpacingBefore(DEFAULT_SPACING_15);
        return titleParagraph;
    }

    /**
     * 导出统计图片数据
     *
     * @param document
     * @param bufferedImages
     * @param exTableSize
     * @throws IOException
     * @throws DocumentException
     */
    private static void exportPicture(Document document, List<BufferedImage> bufferedImages, int exTableSize)
            throws IOException, DocumentException {
        // Null entries in the list are skipped one by one, so a partly filled list still exports
        // its valid charts.
        if (bufferedImages == null || bufferedImages.isEmpty()) {
            return;
        }
        for (BufferedImage bufferedImage : bufferedImages) {
            if (bufferedImage != null) {
                ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
                ImageIO.write(bufferedImage, PNG, byteArrayOut);
                Image image = Image.getInstance(byteArrayOut.toByteArray());
                // 将图片缩小
                float width = bufferedImage.getWidth();
                float height = bufferedImage.getHeight();
                // A 1000 x 400 chart is set to 500 x 200 before the size-based percentage is
                // applied.
                image.scaleAbsolute(FIXED_WIDTH, FIXED_WIDTH * (height / width));
                image.setAlignment(Element.ALIGN_CENTER);
                // 固定写死为500, 按表格头数量缩放宽度
                setImageScale(image, exTableSize);
                // 插入图片
                document.add(image);
            }
        }
    }

    /**
     * 图表的缩放比例
     *
     * @param image
     * @param exTableSize
     */
    private static void setImageScale(Image image, int exTableSize) {
        // Header counts below 11 use the A4 percentage, 11 to 15 use A2, and 16 or more use the
        // default.
        if (exTableSize < HEADER_SIZE_11) {
            image.scalePercent(Constants.A4_PERCENT);
        } else if (exTableSize < HEADER_SIZE_16) {
            image.scalePercent(Constants.A2_PERCENT);
        } else {
            image.scalePercent(Constants.DEFALUT_PERCENT);
        }
    }

    /**
     * 导出表格数据
     *
     * @param document
     * @param tableTopTip
     * @param datas
     * @throws DocumentException
     */
    private static void exportTableData(Document document, String tableTopTip, List<List<ExportReportCell>> datas)
            throws DocumentException {
        // Without data, neither the tip paragraph nor a table is written.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // 添加表格提示语
        Paragraph tableTitle = getTableTitleParagraph(tableTopTip);
        document.add(tableTitle);
        // 获取表格头信息
        List<ExportReportCell> header = datas.get(0);
        // The column count equals the header length, and cells added afterwards fill rows left to
        // right.
        PdfPTable table = new PdfPTable(header.size());
        table.setWidthPercentage(DEFAULT_WIDTH_PERCENTAGE);
        table.setSpacingBefore(DEFAULT_SPACING_2);
        Map<Integer, String> unitMap = new HashMap<>();
        for (int index = 0; index < header.size(); index++) {
            ExportReportCell item = header.get(index);
            PdfPCell headerCell = new PdfPCell(getHeaderParagraph(item));
            headerCell.setBackgroundColor(Color.LIGHT_GRAY);
            table.addCell(headerCell);
            // Records each column's unit by position so that the data cells in that column can be
            // converted.
            unitMap.put(index, getUnitFromName(String.valueOf(item.getValue())));
        }
        // Removes the header from the caller's list so that addTableDatas only sees body rows.
        datas.remove(0);
        // 插入数据
        addTableDatas(datas, unitMap, table);
        // 插入表格
        document.add(table);
    }

    /**
     * 获取单位名称
     *
     * @param columnName
     * @return
     */
    private static String getUnitFromName(String columnName) {
        String unit = "";
        if (columnName != null && columnName.contains("(") && columnName.endsWith(")")) {
            // Takes the text between the last '(' and the trailing ')'; for example,
            // "Traffic(b/s)" gives "b/s" and "Rate" gives "".
            unit = columnName.substring(columnName.lastIndexOf('(') + 1, columnName.length() - 1);
        }
        return unit;
    }

    /**
     * 表格数据填入表格内
     *
     * @param datas
     * @param unitMap
     * @param table
     */
    private static void addTableDatas(List<List<ExportReportCell>> datas, Map<Integer, String> unitMap,
                                      PdfPTable table) {
        // Empty and null rows are skipped, so they add no cells.
        if (datas.isEmpty()) {
            return;
        }
        for (List<ExportReportCell> row : datas) {
            if (row == null || row.isEmpty()) {
                continue;
            }
            // The index restarts for each row so that each cell is paired with its own column's
            // unit.
            int index = 0;
            for (ExportReportCell reportCell : row) {
                table.addCell(getCommonParagraph(reportCell, unitMap.get(index)));
                index++;
            }
        }
    }

    /**
     * 获取文档头部
     *
     * @param reportCell
     * @return
     */
    private static Paragraph getHeaderParagraph(ExportReportCell reportCell) {
        return new Paragraph(String.valueOf(reportCell.getValue()), getCommonFont(HEADER_FONTSIZE, null));
    }

    /**
     * 获取单位数据
     *
     * @param reportCell
     * @return
     */
    private static Paragraph getCommonParagraph(ExportReportCell reportCell, String unit) {
        // NUMBER cells are converted to a scaled unit and formatted with a fixed precision. All
        // other cells print their value as text.
        if ("NUMBER".equals(reportCell.getType())) {
            // 处理数据为数字格式
            String cellValue = null;

            if (reportCell.getValue() != null) {
                // The value's text must parse as a double.
                Double value = Double.parseDouble(reportCell.getValue().toString());
                // Stores the scaled value and unit into the cell's "value" and "unit" extension
                // properties, which the format call below reads back.
                transUnit(value, unit, reportCell);
                // 获取精度信息
                Object precisionObj = reportCell.getExtProperty("PRECISION");
                // For example, 1536 in a "b" column with no PRECISION set formats as "1.50Kb".
                int precision = precisionObj == null ? DEFAULT_PRECISION : (Integer) precisionObj;
                cellValue = String.format(Locale.ROOT,"%."
                        + precision + "f", reportCell.getExtProperty("value"))
                        + reportCell.getExtProperty("unit");
            } else {
                cellValue = "--";
            }

            // An optional Color extension property colours the number text.
            Object colorObj = reportCell.getExtProperty("COLOR");
            if (colorObj == null) {
                return new Paragraph(cellValue, getCommonFont(BODY_FONTSIZE, null));
            } else {
                return new Paragraph(cellValue, getCommonFont(BODY_FONTSIZE, (Color) colorObj));
            }
        } else {
            if (reportCell.getValue() != null) {
                String cellValue = String.valueOf(reportCell.getValue());
                // Turns each backslash-quote pair into a plain double quote.
                if (cellValue.contains("\\\"")) {
                    cellValue = cellValue.replace("\\\"", "\"");
                }
                return new Paragraph(cellValue, getCommonFont(BODY_FONTSIZE, null));
            } else {
                return new Paragraph("", getCommonFont(BODY_FONTSIZE, null));
            }
        }
    }

    /**
     * 将数值换算为合适单位
     *
     * @param value      数值
     * @param unit       原单位
     * @param reportCell 存放转换后数据的对象
     */
    private static void transUnit(Double value, String unit, ExportReportCell reportCell) {
        // 判断原先单位, 如果没有匹配的单位, 直接不做操作
        Double valueTemp = value;
        // Unmatched units leave the value and unit unchanged. For example, 2,500,000 "b/s" becomes
        // 2.5 "Mb/s", and 3,145,728 "b" becomes 3.0 "Mb". The prefix is put in front of the unit's
        // original spelling.
        String unitTemp = unit;
        if ("b/s".equalsIgnoreCase(unit)) {
            // 单位b/s
            if (value >= G_BPS_UNIT_VALUE) {
                valueTemp = value / G_BPS_UNIT_VALUE;
                unitTemp = "G" + unit;
            } else if (value >= M_BPS_UNIT_VALUE) {
                valueTemp = value / M_BPS_UNIT_VALUE;
                unitTemp = "M" + unit;
            } else if (value >= K_BPS_UNIT_VALUE) {
                valueTemp = value / K_BPS_UNIT_VALUE;
                unitTemp = "K" + unit;
            }
        } else if ("b".equalsIgnoreCase(unit)) {
            // 单位b
            if (value >= G_BIT_UNIT_VALUE) {
                valueTemp = value / G_BIT_UNIT_VALUE;
                unitTemp = "G" + unit;
            } else if (value >= M_BIT_UNIT_VALUE) {
                valueTemp = value / M_BIT_UNIT_VALUE;
                unitTemp = "M" + unit;
            } else if (value >= K_BIT_UNIT_VALUE) {
                valueTemp = value / K_BIT_UNIT_VALUE;
                unitTemp = "K" + unit;
            }
        }
        reportCell.addExtProperty("value", valueTemp);
        reportCell.addExtProperty("unit", unitTemp);
    }

    /**
     * 设置字体, 字号
     *
     * @param fontSize
     * @return
     */
    private static Font getCommonFont(int fontSize, Color color) {
        // Loads a new BaseFont on every call.
        BaseFont baseFont = getBaseFont();
        if (color == null) {
            return new Font(baseFont, fontSize, Font.NORMAL);
        }
        return new Font(baseFont, fontSize, Font.NORMAL, color);
    }

    /**
     * 创建字体基础类
     *
     * @return
     */
    private static BaseFont getBaseFont() {
        BaseFont baseFont = null;
        try {
            // Identity-H addresses glyphs by Unicode through the font, and false means the font is
            // not embedded. On failure the error is logged and null is returned.
            baseFont = BaseFont.createFont(SysEnvironment.getAppRoot() + "/pub/Pdfsource/FZLTHJW.TTF",
                    "Identity-H", false);
        } catch (DocumentException e) {
            LOGGER.error("DocumentException: {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("IOException: {}", e.getMessage());
        }
        return baseFont;
    }

}
