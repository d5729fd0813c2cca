/*
 * Writes the handler's query results to fileName as an Excel 97-2003 workbook. When bufferedImage
 * is set, a picture sheet is added ahead of the table sheet. Both paths build the same table:
 * headList goes in row 0, then one row for each object in each QueryResultDto of dataList, styled
 * by its threshold status. A column-width map, seeded from the header text and widened by each
 * text cell, is applied once every row has been written. The table is filled only when nameMap is
 * non-null; otherwise an empty sheet is still written.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;

public class ExportFileXls extends ExportFileOpHandler {
  private static final Logger LOGGER = OssLogFactory.getLogger(ExportFileXls.class);
  /**
   * Inset used at the picture anchor's start corner, and added to the remainder offsets at its end
   * corner.
   */
  private static final int SIZE = 10;
  /**
   * Upper bound for any column width, in POI's units of 1/256 of a character, so about 58
   * characters.
   */
  private static final int MAX_FILE_CELL_LENGTH = 15000;
  /**
   * Width given to each UTF-8 byte of a cell's text; CELL_WIDTH_ADD below is fixed padding on top.
   */
  private static final int CELL_WIDTH_MUL = 256;

  private static final int CELL_WIDTH_ADD = 200;

  protected ExportFileXls(Builder builder) {
    super(builder);
  }

  @Override
  public void exportFileOut() {
    if (bufferedImage == null) {
      exportExcelwithoutPic();
    } else {
      exportExcelwithPic();
    }
  }

  /**
   * Resources are released in nested finally blocks, so the workbook is closed even when closing
   * the stream throws; styles are cleared before either.
   */
  private void exportExcelwithoutPic() {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet sheet = wb.createSheet();
    HSSFRow row = sheet.createRow(0);
    BasicWbStyle basicWbStyle = new BasicWbStyle(wb);
    Map<Integer, Integer> tableHead = new HashMap<>();

    if (nameMap != null) {
      fullupList();
      // The header must be written before the rows and the widths are set, because it puts a width
      // for each header column that setColumnWidth and autoAdaptWidth later read.
      setHeadContent(row, tableHead);
      setRowContent(sheet, basicWbStyle, tableHead);
      autoAdaptWidth(sheet, tableHead);
    }

    OutputStream fout = null;
    try {
      fout = Files.newOutputStream(Paths.get(fileName));
      wb.write(fout);
    } catch (FileNotFoundException e) {
      LOGGER.error("file nout found");
      // Wrapped as unchecked, since exportFileOut declares no checked exceptions.
      throw new UncheckedIOException(e);
    } catch (IOException e) {
      LOGGER.error("HSSFWorkbook write is error");
      throw new UncheckedIOException(e);
    } finally {
      try {
        basicWbStyle.clear();
        if (fout != null) {
          fout.close();
        }
      } catch (IOException e) {
        LOGGER.error("close fout failed");
      } finally {
        try {
          wb.close();
        } catch (IOException e) {
          LOGGER.error("close wb failed");
        }
      }
    }
  }

  /**
   * Runs after all rows so the widest text seen per column is used; only header columns get a
   * width.
   */
  private void autoAdaptWidth(HSSFSheet sheet, Map<Integer, Integer> tableHead) {
    for (int i = 0; i < headList.size(); i++) {
      sheet.setColumnWidth(i, tableHead.get(i));
    }
  }

  /**
   * The picture sheet is created first, so it becomes sheet 0 and the table sheet becomes sheet 1.
   */
  private void exportExcelwithPic() {
    ImageIO.setUseCache(false);//不使用磁盘缓存文件
    String tablesheet = getI18nValue("com.utraffic.app.report.excelTableSheet");
    String picturesheet = getI18nValue("com.utraffic.app.report.excelPictureSheet");
    OutputStream fout = null;

    // The file is opened before the workbook is built. If that fails, the error is logged and
    // passed on, and no workbook is built.
    try {
      fout = Files.newOutputStream(Paths.get(fileName));
    } catch (IOException e) {
      LOGGER.error("FileNotFoundException");
      throw new UncheckedIOException(e);
    }

    HSSFWorkbook wb = new HSSFWorkbook();
    // If PNG encoding fails, writePicture only logs it, and the workbook then holds the table
    // sheet alone, because the picture sheet is created after encoding.
    writePicture(picturesheet, wb);


    HSSFSheet sheet = wb.createSheet(tablesheet);
    HSSFRow row = sheet.createRow(0);
    BasicWbStyle basicWbStyle = new BasicWbStyle(wb);
    Map<Integer, Integer> tableHead = new HashMap<>();

    if (nameMap != null) {
      fullupList();
      setHeadContent(row, tableHead);
      setRowContent(sheet, basicWbStyle, tableHead);
      autoAdaptWidth(sheet, tableHead);
    }

    try {

      if (fout != null) {
        wb.write(fout);
      }
    } catch (IOException e) {
      LOGGER.error("writeIOerror");
      throw new UncheckedIOException(e);
    } finally {
      try {
        basicWbStyle.clear();
        if (fout != null) {
          fout.close();
        }
      } catch (IOException e) {
        LOGGER.error("close fout faild");
      } finally {
        try {
          wb.close();
        } catch (IOException e) {
          LOGGER.error("close wb failed");
        }

      }
    }
  }

  private void writePicture(String picturesheet, HSSFWorkbook wb) {
    ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();

    try {
      // Whole columns and rows are the image size times 16 divided by MAX_WIDTH or MAX_HEIGHT, and
      // the remainder plus SIZE is the offset inside the last cell; if width times 16 is 2.5 times
      // MAX_WIDTH, col is 2 and dx2 is SIZE plus half of MAX_WIDTH.
      int col = bufferedImage.getWidth() * 16 / MAX_WIDTH;
      int exrow = bufferedImage.getHeight() * 16 / MAX_HEIGHT;
      int dx2 = SIZE + bufferedImage.getWidth() * 16 % MAX_WIDTH;
      int dy2 = SIZE + bufferedImage.getHeight() * 16 % MAX_HEIGHT;
      ImageIO.write(bufferedImage, "PNG", byteArrayOut);
      HSSFPatriarch patriarch = wb.createSheet(picturesheet).createDrawingPatriarch();
      // Starts at column 1, row 1, which leaves the first row and column empty, and ends col and
      // exrow cells further on; DONT_MOVE_AND_RESIZE keeps the picture fixed when cells are
      // resized.
      HSSFClientAnchor anchor = new HSSFClientAnchor(SIZE, SIZE, dx2, dy2, (short) 1, 1,
          (short) (col + 1), (exrow + 1));
      anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
      patriarch.createPicture(anchor, wb.addPicture(byteArrayOut.toByteArray(),
          HSSFWorkbook.PICTURE_TYPE_PNG));
    } catch (IOException e) {
      LOGGER.error("ImageIOException");
    }
  }

  private void setHeadContent(HSSFRow row, Map<Integer, Integer> tableHead) {
    // set head data
    int columnNum = headList.size();
    for (int i = 0; i < columnNum; i++) {
      HSSFCell cellRowName = row.createCell(i);
      cellRowName.setCellType(CellType.STRING);
      HSSFRichTextString text = new HSSFRichTextString(headList.get(i));
      cellRowName.setCellValue(text);
      // Seeds the column's width from the header text, so a column is never narrower than its
      // heading.
      tableHead.put(i, getCellWidth(text.getString()));
    }
  }

  private void setRowContent(HSSFSheet sheet, BasicWbStyle basicWbStyle,
      Map<Integer, Integer> tableHead) {
    // Row 0 holds the header, so data starts at row 1.
    int rowid = 1;
    for (QueryResultDto dto : dataList) {
      List<ObjectInfo> info = dto.getData();
      String time = getReportDataTime(dto.getTime());
      for (Iterator<ObjectInfo> iterator = info.iterator(); iterator.hasNext(); ) {
        ObjectInfo obj = iterator.next();

        // 业务数据中每个对象的各度量值的数据的threshold
        List<Object> thresholdList = new ArrayList<>();
        HSSFRow row = sheet.createRow(rowid);
        // getValueThreshold fills thresholdList in step with the values, so index j of both lists
        // refers to the same cell.
        List<Object> valueList = getValueThreshold(obj, thresholdList, time, typePeriod);

        if (extraTimeLineFlag) {
          // Adds the time value to the row, so the row gains cells beyond the metric values.
          addValueList(valueList, time, typePeriod);
        }

        setEachRow(basicWbStyle, thresholdList, row, valueList, tableHead);
        rowid++;
        valueList.clear();
        // Each written object is removed from its dto's list, so exporting empties the lists in
        // dataList.
        iterator.remove();
      }
    }
  }

  private void setEachRow(BasicWbStyle basicWbStyle, List<Object> thresholdList, HSSFRow row,
      List<Object> valueList, Map<Integer, Integer> tableHead) {
    for (int j = 0; j < valueList.size(); j++) {
      HSSFCell cellRowName = row.createCell(j);
      cellRowName.setCellStyle(basicWbStyle.defaultStyle);
      // Only indices that have a threshold entry are restyled; the rest keep the default style.
      if (thresholdList.size() > j) {
        Object thresholdStatus = thresholdList.get(j);
        if (thresholdStatus.equals("Critical")) {
          cellRowName.setCellStyle(basicWbStyle.criticalStyle);
        } else if (thresholdStatus.equals("Major")) {
          cellRowName.setCellStyle(basicWbStyle.majorStyle);
        } else if (thresholdStatus.equals("Minor")) {
          cellRowName.setCellStyle(basicWbStyle.minorStyle);
        } else if (thresholdStatus.equals("Warning")) {
          cellRowName.setCellStyle(basicWbStyle.warnStyle);
        } else {
          cellRowName.setCellStyle(basicWbStyle.defaultStyle);
        }
      }

      StringBuffer value = new StringBuffer(valueList.get(j).toString());

      // 加上空格，避免科学计数法
      // Numeric strings over 11 characters (a 12-digit number, for example) and scientific forms
      // get a trailing space, so once isNumeric no longer matches they go in as text instead of a
      // double.
      if ((ExportUtil.isNumeric(value.toString()) && value.length() > Constants.SCIENTIFIC_LENGTH)
          || ExportUtil.isScienceNumeric(value.toString())) {
        value.append(' ');
      }

      // Only text cells widen their column; numeric cells never change the width map.
      if (ExportUtil.isNumeric(value.toString())) {
        cellRowName.setCellType(CellType.NUMERIC);
        cellRowName.setCellValue(Double.parseDouble(value.toString()));
      } else {
        cellRowName.setCellType(CellType.STRING);
        HSSFRichTextString text = new HSSFRichTextString(translate(value.toString()));
        cellRowName.setCellValue(text);
        setColumnWidth(tableHead, j, cellRowName);
      }
    }
  }

  /**
   * Example: "Name" is 4 bytes, giving 4 * 256 + 200 = 1224; a two-character Chinese heading is 6
   * bytes, giving 1736; 58 bytes would give 15048, which is capped to 15000.
   */
  private int getCellWidth(String string) {
    return Math.min(string.getBytes(Charset.forName("UTF-8")).length * CELL_WIDTH_MUL + CELL_WIDTH_ADD,
            MAX_FILE_CELL_LENGTH);
  }

  private void setColumnWidth(Map<Integer, Integer> tableHead, int j, Cell cellRowName) {
    if (cellRowName.getCellType() != CellType.STRING) {
      return;
    }
    int length = getCellWidth(cellRowName.getStringCellValue());
    if (length > MAX_FILE_CELL_LENGTH) {
      length = MAX_FILE_CELL_LENGTH;
    }
    // Keeps the widest value seen so far for column j, starting from the header width.
    tableHead.put(j, Math.max(length, tableHead.get(j)));
  }
}
