/*
 * Writes report query results into the HSSF (.xls) workbook from the builder, using fields and
 * helpers inherited from ExportFileOpHandler. exportFileOut picks a layout by whether a chart
 * image is present: without one, a single sheet named fileName gets a header row and data rows;
 * with one, a picture sheet and then a table sheet are created, each named fileName plus a
 * localized suffix. Data rows come from each QueryResultDto's ObjectInfo list, which is emptied as
 * it is written, and each value becomes a numeric or a string cell.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;

/**
 * xls导出方法
 */
public class ExportXlsSheet extends ExportFileOpHandler {

    private static final Logger LOGGER = OssLogFactory.getLogger(ExportXlsSheet.class);
    /**
     * Sheets are only added to this workbook here; nothing in this class writes or closes it.
     */
    private final HSSFWorkbook wb;

    protected ExportXlsSheet(Builder builder) {
        super(builder);
        this.wb = builder.getWb();
    }


    /**
     * @description 导出文件
     */
    @Override
    public void exportFileOut() {
        // The image alone decides the layout, so bufferedImage must be set before this call.
        if (bufferedImage == null) {
            LOGGER.warn("image is null");
            exportSheetwithoutPic();
        } else {
            LOGGER.warn("image is not null");
            exportSheetwithPic();
        }
    }


    /**
     * 不带图导出数据
     */
    private void exportSheetwithoutPic() { //创建一个sheet
        LOGGER.warn("export Sheet without Picture");
        final HSSFSheet sheet = wb.createSheet(fileName);          // 创建第一行
        HSSFRow row = sheet.createRow(0);
        HSSFCell cellRowName;
        List<Object> valueList = null;
        // fullupList runs before headList is read; when nameMap is null the sheet keeps only an
        // empty first row.
        if (nameMap != null) {
            fullupList();
            final int columnNum = headList.size();//有多少列

            for (int i = 0; i < columnNum; i++) {
                cellRowName = row.createCell(i);
                cellRowName.setCellType(CellType.STRING);
                HSSFRichTextString text = new HSSFRichTextString(headList.get(i));
                cellRowName.setCellValue(text);
            }
            if (null != dataList && !dataList.isEmpty()) {
                // Data starts at row 1 below the header, and rowid keeps counting across all dtos,
                // so rows of successive time slices follow each other without gaps.
                int rowid = 1;
                for (QueryResultDto dto : dataList) {
                    List<ObjectInfo> info = dto.getData();
                    String time = getReportDataTime(dto.getTime());
                    // Each written ObjectInfo is removed through this iterator, so the list must
                    // support Iterator.remove, and after export it is empty, leaving a second call
                    // no data rows to write.
                    final Iterator<ObjectInfo> iterator = info.iterator();
                    while (iterator.hasNext()) {
                        ObjectInfo obj = iterator.next();
                        row = sheet.createRow(rowid);
                        valueList = getValueList(obj, "xls", time, typePeriod);
                        if (extraTimeLineFlag) {
                            addValueList(valueList, time, typePeriod);
                        }
                        for (int j = 0; j < valueList.size(); j++) {
                            cellRowName = row.createCell(j);
                            String value = valueList.get(j).toString();
                            // Numeric text longer than Constants.SCIENTIFIC_LENGTH, and any
                            // scientific form, gets a trailing space; the space makes isNumeric
                            // fail below, so "1.2E5" is stored as the text "1.2E5 " and not as a
                            // number.
                            if ((ExportUtil.isNumeric(value) && value.length() > Constants.SCIENTIFIC_LENGTH) || ExportUtil.isScienceNumeric(value)) {
                                value = value + " ";//替换不显示科学计数法
                            }
                            // Only values that still match become numeric cells; everything else
                            // goes through translate and is written as rich text.
                            if (ExportUtil.isNumeric(value)) {
                                cellRowName.setCellType(CellType.NUMERIC);
                                cellRowName.setCellValue(Double.parseDouble(value));
                            } else {
                                cellRowName.setCellType(CellType.STRING);
                                HSSFRichTextString text = new HSSFRichTextString(translate(value));
                                cellRowName.setCellValue(text);
                            }
                        }
                        rowid++;
                        valueList.clear();
                        iterator.remove();
                    }
                }
            }
        }


    }

    /**
     * 带图导出数据
     */
    private void exportSheetwithPic() { //创建一个sheet
        LOGGER.warn("export Sheet with Picture");
        // Turns off ImageIO's disk cache so the PNG encoding below stays in memory.
        ImageIO.setUseCache(false);
        final String tablesheet = fileName + getI18nValue("com.utraffic.app.report.excelTableSheet");
        final String picturesheet = fileName + getI18nValue("com.utraffic.app.report.excelPictureSheet");
        //图片处理
        HSSFSheet sheetpicture = wb.createSheet(picturesheet);
        final ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        try {
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            //图片位置
            int dx1 = OFFSET;
            int dy1 = OFFSET;
            // The image size times 16 splits against MAX_WIDTH and MAX_HEIGHT into whole cells
            // (quotient) and an offset inside the end cell (remainder); if 16 times the width is
            // 2.5 times MAX_WIDTH, col is 2 and dx2 is OFFSET plus half of MAX_WIDTH.
            int col = width * 16 / MAX_WIDTH;
            int exrow = height * 16 / MAX_HEIGHT;
            int dx2 = dx1 + width * 16 % MAX_WIDTH;//偏移
            int dy2 = dy1 + height * 16 % MAX_HEIGHT;
            int col2 = 1 + col;
            int row2 = 10 + exrow;

            ImageIO.write(bufferedImage, "PNG", byteArrayOut);
            HSSFPatriarch patriarch = sheetpicture.createDrawingPatriarch();
            // The anchor starts at column 1, row 10 and spans col and exrow more cells;
            // DONT_MOVE_AND_RESIZE keeps the picture fixed when cells are resized.
            HSSFClientAnchor anchor = new HSSFClientAnchor(dx1, dy1, dx2, dy2, (short) 1, 10, (short) col2, row2);
            anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
            patriarch.createPicture(anchor, wb.addPicture(byteArrayOut.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG));
        } catch (IOException e) {
            // A failed PNG write is only logged, and the table sheet is still created below.
            LOGGER.error("ImageIOException");
        }

        final HSSFSheet sheet = wb.createSheet(tablesheet);     // 创建第一行
        HSSFRow row = sheet.createRow(0);
        HSSFCell cellRowName;
        if (nameMap != null) {
            fullupList();
            final int columnNum = headList.size();    // 有多少列

            for (int i = 0; i < columnNum; i++) {
                cellRowName = row.createCell(i);
                cellRowName.setCellType(CellType.STRING);
                HSSFRichTextString text = new HSSFRichTextString(headList.get(i));
                cellRowName.setCellValue(text);
            }
            dealDataList(Constants.SCIENTIFIC_LENGTH, sheet);
        }
    }

    /**
     * Same row loop as exportSheetwithoutPic, with the length limit passed in as longValueLength,
     * so long or scientific values are kept as text and each ObjectInfo is removed from its dto
     * once written.
     */
    private void dealDataList(int longValueLength, HSSFSheet sheet) {
        if (null != dataList && !dataList.isEmpty()) {
            int rowid = 1;
            for (QueryResultDto dto : dataList) {
                List<ObjectInfo> info = dto.getData();
                String time = getReportDataTime(dto.getTime());
                final Iterator<ObjectInfo> iterator = info.iterator();
                while (iterator.hasNext()) {
                    ObjectInfo obj = iterator.next();
                    HSSFCell cellRowName;
                    HSSFRow row = sheet.createRow(rowid);
                    List<Object> valueList = getValueList(obj, "xls", time, typePeriod);
                    if (extraTimeLineFlag) {
                        addValueList(valueList, time, typePeriod);
                    }
                    for (int j = 0; j < valueList.size(); j++) {
                        cellRowName = row.createCell(j);
                        StringBuilder value = new StringBuilder(valueList.get(j).toString());
                        if ((ExportUtil.isNumeric(value.toString()) && value.length() > longValueLength) || ExportUtil.isScienceNumeric(value.toString())) {
                            value.append(' ');
                        }
                        if (ExportUtil.isNumeric(value.toString())) {
                            cellRowName.setCellType(CellType.NUMERIC);
                            cellRowName.setCellValue(Double.parseDouble(value.toString()));
                        } else {
                            cellRowName.setCellType(CellType.STRING);
                            HSSFRichTextString text = new HSSFRichTextString(translate(value.toString()));
                            cellRowName.setCellValue(text);
                        }
                    }
                    rowid++;
                    valueList.clear();
                    iterator.remove();
                }
            }
        }
    }
}
