/*
 * Writes the same report rows into the streaming SXSSF (.xlsx) workbook from the builder, with the
 * same two layouts as the .xls export: one table sheet when there is no chart image, or a picture
 * sheet and then a table sheet named fileName plus localized suffixes. Both layouts share
 * createXlsxTable, which writes the header row and then empties each dto's ObjectInfo list row by
 * row.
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

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;

/**
 * xlsx导出方法
 */
public class ExportXlsxSheet extends ExportFileOpHandler {
    private static final Logger LOGGER = OssLogFactory.getLogger(ExportXlsxSheet.class);
    /**
     * Rows are only created here in ascending index order, as SXSSF requires once older rows are
     * flushed.
     */
    private final SXSSFWorkbook sxssfWorkbook;

    protected ExportXlsxSheet(Builder builder) {
        super(builder);
        this.sxssfWorkbook = builder.getSxssfWorkbook();
    }

    @Override
    public void exportFileOut() {
    if (bufferedImage == null) {
        exportXlsxwithoutPic();
    } else {
        exportXlsxwithPic();
    }
}

    private void exportXlsxwithoutPic() {
        Sheet sheet = sxssfWorkbook.createSheet(fileName);
        createXlsxTable(sheet);
    }

    private void createXlsxTable(Sheet sheet) {
        // Unlike the .xls path, cell types are not set explicitly: setCellValue with a double or a
        // String decides them.
        Row xssfRow = sheet.createRow(0);
        List<Object> valueList = null;
        if (nameMap != null) {
            fullupList();
            int cellindex = 0;
            for (String headcell : headList) {
                Cell cell = xssfRow.createCell(cellindex);
                cell.setCellValue(headcell);
                cellindex++;
            }
            if (null != dataList && !dataList.isEmpty()) {
                // Row indices keep counting across all dtos after the header at row 0.
                int rowid = 1;
                for (QueryResultDto dto : dataList) {
                    List<ObjectInfo> info = dto.getData();
                    String time = getReportDataTime(dto.getTime());
                    final Iterator<ObjectInfo> iterator = info.iterator();
                    while (iterator.hasNext()) {
                        ObjectInfo obj = iterator.next();
                        xssfRow = sheet.createRow(rowid);
                        valueList = getValueList(obj, "xlsx", time, typePeriod);
                        if (extraTimeLineFlag) {
                            addValueList(valueList, time, typePeriod);
                        }
                        for (int j = 0; j < valueList.size(); j++) {
                            Cell cell = xssfRow.createCell(j);
                            String value = valueList.get(j).toString();
                            // A trailing space on long numeric or scientific text makes it fail
                            // isNumeric, so it is stored as translated text and not as a number.
                            if ((ExportUtil.isNumeric(value) && value.length() > Constants.SCIENTIFIC_LENGTH) || ExportUtil.isScienceNumeric(value)) {
                                value = value + " ";//替换不显示科学计数法
                            }
                            if (ExportUtil.isNumeric(value)) {
                                cell.setCellValue(Double.parseDouble(value));
                            } else {
                                value = translate(value);
                                cell.setCellValue(value);
                            }
                        }
                        rowid++;
                        valueList.clear();
                        // Removing each written ObjectInfo empties the dto's data list, so one
                        // data set can be exported only once.
                        iterator.remove();
                    }
                }
            }
        }
    }

    private void exportXlsxwithPic() {
        final String tablesheet = fileName + getI18nValue("com.utraffic.app.report.excelTableSheet");
        final String picturesheet = fileName + getI18nValue("com.utraffic.app.report.excelPictureSheet");
        // The picture sheet is created before the table sheet, which fixes their order in the
        // workbook.
        Sheet sheetpicture = sxssfWorkbook.createSheet(picturesheet);
        CellStyle cellStyle = sxssfWorkbook.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.LEFT);
        //图片处理
        createPictureSheet(sheetpicture);
        //列表处理
        Sheet sheettable = sxssfWorkbook.createSheet(tablesheet);
        //创建列表内容
        createXlsxTable(sheettable);
    }

    private void createPictureSheet(Sheet sheetpicture) { //图片起始偏移及起始单元格
        // This anchor starts at column 1, row 1 with zero offsets.
        int totalDX = 0;
        int totalDY = 0;
        int totalCol = 1;
        int totalRow = 1;
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        try {
            // A write failure is logged, and the method goes on with the bytes already in the
            // stream.
            ImageIO.write(bufferedImage, "PNG", byteArrayOut);
        } catch (IOException e) {
            LOGGER.error("e:{}", e.getMessage());
        }
        // Width and height times 16 divided by MAX_WIDTH and MAX_HEIGHT give the cells spanned
        // past the start cell, and the remainders give the offset in the end cell; if 16 times the
        // height is 3 MAX_HEIGHT plus 100, row2 is 4 and dy2 is 100.
        int col = width * 16 / MAX_WIDTH;
        int row = height * 16 / MAX_HEIGHT;
        int dx = width * 16 % MAX_WIDTH;
        int dy = height * 16 % MAX_HEIGHT;
        int dx1 = totalDX;    //起始单元格内x偏移
        int dy1 = totalDY;    //起始单元格内y偏移
        int dx2 = dx1 + dx;    //结束单元格内x偏移
        int dy2 = dy1 + dy;    //结束单元格内y偏移
        int col1 = totalCol;    //左上角列（index base 0）
        int row1 = totalRow;    //左上角行（index base 0）
        int col2 = totalCol + col;    //右下角列（index base 0）
        int row2 = totalRow + row;    //右下角行（index base 0）

        //锚点：起止单元格及其偏移
        XSSFClientAnchor anchor = new XSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);

        int pictureIndex = sxssfWorkbook.addPicture(byteArrayOut.toByteArray(), SXSSFWorkbook.PICTURE_TYPE_PNG);    //addPicture返回一个图片index，用于后期索引这张图片
        Drawing drawing = sheetpicture.createDrawingPatriarch();
        // The picture is drawn only when the sheet returns a drawing.
        if (null != drawing) {
            drawing.createPicture(anchor, pictureIndex);
        }
    }
}
