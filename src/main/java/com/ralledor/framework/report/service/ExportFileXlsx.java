/*
 * Writes the handler's query results to fileName as a streaming .xlsx workbook. When bufferedImage
 * is set, a picture sheet is created first and the table sheet second, which is why autoAdaptWidth
 * reads sheet 1 in that case and sheet 0 otherwise. The table holds headList in row 0 and one row
 * for each object in each QueryResultDto of dataList, styled by threshold status. A column-width
 * map seeded from the header and widened by text cells is applied after all rows are written. Only
 * the first period of a comma-separated typePeriod is used.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.util.Constants;

import java.io.ByteArrayOutputStream;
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

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;

public class ExportFileXlsx extends ExportFileOpHandler {
  private static final Logger LOGGER = OssLogFactory.getLogger(ExportFileXlsx.class);
  private static final int MAX_EXTABLE_SIZE = 16;
  /**
   * Divisors for the picture grid: image height or width times 16, divided by these, gives whole
   * rows or columns.
   */
  private static final int MAX_HEIGHT = 256;
  private static final int MAX_WIDTH = 1024;
  private static final int MAX_FILE_CELL_LENGTH = 15000;
  private static final int CELL_WIDTH_MUL = 256;
  private static final int CELL_WIDTH_ADD = 200;

  protected ExportFileXlsx(Builder builder) {
    super(builder);
    // 多个周期时只取第一个
    if (typePeriod != null && typePeriod.contains(",")) {
      // Example: "15,60" becomes "15".
      String[] strList = typePeriod.split(",");
      typePeriod = strList[0];
    }
  }

  @Override
  public void exportFileOut() {
    // SXSSF keeps only this many recent rows in memory and flushes older ones to temporary files.
    int maxSize = 5000;
    SXSSFWorkbook sxssfWorkbook = new SXSSFWorkbook(maxSize);
    BasicWbStyle basicWbStyle = new BasicWbStyle(sxssfWorkbook);
    Map<Integer, Integer> tableHead = new HashMap<>();

    // Content must be built before the widths are set, because building fills tableHead.
    createXSLXContent(sxssfWorkbook, basicWbStyle, tableHead);

    autoAdaptWidth(sxssfWorkbook, tableHead);

    try {
      // The stream is closed by try-with-resources before the finally block frees the workbook.
      try (OutputStream out = Files.newOutputStream(Paths.get(fileName))) {
        sxssfWorkbook.write(out);
      }
    } catch (IOException e) {
      LOGGER.error("IOException");
      throw new UncheckedIOException(e);
    } finally {
      try {
        basicWbStyle.clear();
        // dispose deletes SXSSF's temporary files; close alone does not remove them.
        sxssfWorkbook.dispose();
        sxssfWorkbook.close();
      } catch (IOException e) {
        LOGGER.error("IOException");
      }
    }
  }

  private void autoAdaptWidth(SXSSFWorkbook sxssfWorkbook, Map<Integer, Integer> tableHead) {
    SXSSFSheet sheet;
    if (bufferedImage == null) {
      sheet = sxssfWorkbook.getSheetAt(0);
    } else {
      // Sheet 0 is the picture sheet here, created first by createXSLXContent.
      sheet = sxssfWorkbook.getSheetAt(1);
    }
    for (int i = 0; i < headList.size(); i++) {
      sheet.setColumnWidth(i, tableHead.get(i));
    }
  }

  private void createXSLXContent(SXSSFWorkbook sxssfWorkbook, BasicWbStyle basicWbStyle,
      Map<Integer, Integer> tableHead) {
    //有图片时先生成图片页，再生成表格页
    if (bufferedImage == null) {
      Sheet sheet = sxssfWorkbook.createSheet();
      createXSLXTable(sheet, basicWbStyle, tableHead);
    } else {
      final String tablesheet = getI18nValue("com.utraffic.app.report.excelTableSheet");
      final String picturesheet = getI18nValue("com.utraffic.app.report.excelPictureSheet");
      Sheet sheetpicture = sxssfWorkbook.createSheet(picturesheet);
      createPictureSheet(sheetpicture, sxssfWorkbook);
      //生成表格，写入XLSX
      Sheet sheettable = sxssfWorkbook.createSheet(tablesheet);
      createXSLXTable(sheettable, basicWbStyle, tableHead);
    }
  }

  /**
   * Example: an 800 x 300 image gives col = 12800 / 1024 = 12 and dx = 512, and row = 4800 / 256 =
   * 18 and dy = 192, so the picture runs from cell (1, 1) to cell (13, 19) with those end offsets.
   */
  private void createPictureSheet(Sheet sheetpicture, SXSSFWorkbook sxssfWorkbook) {
    int totalDX = 0;
    int totalDY = 0;
    int totalCol = 1;
    int totalRow = 1;
    ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();

    int width = bufferedImage.getWidth();
    int height = bufferedImage.getHeight();

    try {
      ImageIO.write(bufferedImage, "PNG", byteArrayOut);
    } catch (IOException e) {
      // Encoding failure is only logged, and the steps below still run with whatever bytes were
      // written.
      LOGGER.error("e:{}", e.getMessage());
    }

    int col = width * 16 / MAX_WIDTH;
    int row = height * 16 / MAX_HEIGHT;
    int dx = width * 16 % MAX_WIDTH;
    int dy = height * 16 % MAX_HEIGHT;

    Drawing<?> drawing;
    XSSFClientAnchor anchor = new XSSFClientAnchor(totalDX, totalDY, totalDX + dx, totalDY + dy, totalCol,
        totalRow, totalCol + col, totalRow + row);
    int pictureIndex = sxssfWorkbook.addPicture(byteArrayOut.toByteArray(),
        SXSSFWorkbook.PICTURE_TYPE_PNG);
    drawing = sheetpicture.createDrawingPatriarch();
    if (drawing != null) {
      drawing.createPicture(anchor, pictureIndex);
    }
  }

  private void createXSLXTable(Sheet sheet, BasicWbStyle basicWbStyle,
      Map<Integer, Integer> tableHead) {
    if (nameMap != null) {
      fullupList();
    }
    // 构造表头
    Row xssfRow = sheet.createRow(0);
    int cellindex = 0;

    for (String headcell : headList) {
      Cell cell = xssfRow.createCell(cellindex);
      cell.setCellValue(headcell);
      // Seeds the column's width from the header text; setColumnWidth later only raises it.
      tableHead.put(cellindex, getCellWidth(headcell));
      cellindex = cellindex + 1;
    }

    setRowContent(sheet, basicWbStyle, tableHead);
  }

  private void setRowContent(Sheet sheet, BasicWbStyle basicWbStyle,
      Map<Integer, Integer> tableHead) {
    // Row 0 is the header, so data rows start at 1.
    int startRow = 1;
    // 构造表格数据
    for (QueryResultDto dto : dataList) {
      List<ObjectInfo> info = dto.getData();
      String time = getReportDataTime(dto.getTime());
      for (Iterator<ObjectInfo> iterator = info.iterator(); iterator.hasNext(); ) {
        ObjectInfo obj = iterator.next();

        // 业务数据中每个对象的各度量值的数据的threshold
        List<Object> thresholdList = new ArrayList<>();
        Row xssfRow = sheet.createRow(startRow);
        // thresholdList is filled in step with the values, so index j of both refers to the same
        // cell.
        List<Object> valueList = getValueThreshold(obj, thresholdList, time, typePeriod);

        if (extraTimeLineFlag) {
          addValueList(valueList, time, typePeriod);
        }
        setEachRow(basicWbStyle, tableHead, thresholdList, xssfRow, valueList);
        startRow++;
        valueList.clear();
        // Removes the written object from its dto's list, so the export empties dataList's lists.
        iterator.remove();
      }
    }
  }

  private void setEachRow(BasicWbStyle basicWbStyle, Map<Integer, Integer> tableHead,
      List<Object> thresholdList, Row xssfRow, List<Object> valueList) {
    Cell cell;
    for (int j = 0; j < valueList.size(); j++) {
      cell = xssfRow.createCell(j);
      cell.setCellStyle(basicWbStyle.defaultStyle);
      // Indices without a threshold entry keep the default style; unknown statuses fall back to it
      // too.
      if (thresholdList.size() > j) {
        Object thresholdStatus = thresholdList.get(j);
        if (thresholdStatus.equals("Critical")) {
          cell.setCellStyle(basicWbStyle.criticalStyle);
        } else if (thresholdStatus.equals("Major")) {
          cell.setCellStyle(basicWbStyle.majorStyle);
        } else if (thresholdStatus.equals("Minor")) {
          cell.setCellStyle(basicWbStyle.minorStyle);
        } else if (thresholdStatus.equals("Warning")) {
          cell.setCellStyle(basicWbStyle.warnStyle);
        } else {
          cell.setCellStyle(basicWbStyle.defaultStyle);
        }
      }

      String value = valueList.get(j).toString();

      // 加上空格，避免科学计数法
      // Numeric strings over 11 characters and scientific forms get a trailing space, so once
      // isNumeric no longer matches they are stored as text rather than a double.
      if ((ExportUtil.isNumeric(value) && value.length() > Constants.SCIENTIFIC_LENGTH)
          || ExportUtil.isScienceNumeric(value)) {
        value += " ";
      }

      // Numeric text is stored as a double; everything else is translated and stored as text, and
      // only text widens its column.
      if (ExportUtil.isNumeric(value)) {
        cell.setCellValue(Double.parseDouble(value));
      } else {
        value = translate(value);
        cell.setCellValue(value);
        setColumnWidth(tableHead, j, cell);
      }
    }
  }

  /**
   * Example: 4 UTF-8 bytes give 4 * 256 + 200 = 1224; 58 bytes would give 15048, capped to 15000.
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
    // Keeps the widest width seen for column j, starting from the header's width.
    tableHead.put(j, Math.max(length, tableHead.get(j)));
  }

}
