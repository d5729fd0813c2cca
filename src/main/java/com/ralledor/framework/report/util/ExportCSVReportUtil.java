/*
 * Writes an ExportReportDto to one UTF-8 CSV file: a BOM, then each report's rows, with two blank
 * lines after each report that has rows. NUMBER cells are formatted to a per-cell precision, other
 * cells are quoted with CSV quote doubling, and null cells become "--" or empty fields.
 */
package com.ralledor.framework.report.util;

import com.ralledor.framework.report.dto.ExportReportCell;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.SingleExportReport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * csv类型的导出文件生成类
 *
 */
public final class ExportCSVReportUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportCSVReportUtil.class);

    // 保留两位小数
    private static final int PERCISION_NUM = 2;
    // UTF-8 BOM字节
    private static final int BOM_FIRST_BYTE = 239;
    private static final int BOM_SECOND_BYTE = 187;
    private static final int BOM_THIRD_BYTE = 191;

    private static final String ONE_BACKSLACE_ONE_QUOTE = "\\\"";
    private static final String DOUBLE_QUOTE = "\"\"";
    private static final String ONE_QUOTE = "\"";

    private ExportCSVReportUtil() {}

    /**
     * 导出CSV文件
     *
     * @param exportReportDto
     * @return 导出结果标记：1表示成功，-1表示失败
     */
    public static int exportReport(final ExportReportDto exportReportDto) {
        // Stays 0 unless an error sets it to -1, and becomes 1 at the end. A failed createNewFile
        // leaves -1 even if the write later succeeds.
        int result = 0;
        // 生成CSV文件
        File csvFile = new File(exportReportDto.getAbsoluteFilePath());
        try {
            // Returns false when the file already exists; writing still goes ahead, and
            // newBufferedWriter with default options truncates the file.
            boolean isSuccessful = csvFile.createNewFile();
            if (isSuccessful) {
                LOGGER.warn("createNewFile success");
            } else {
                LOGGER.warn("createNewFile fail");
            }
        } catch (IOException e) {
            LOGGER.error("IOException");
            result = -1;
        }
        // The BOM bytes are decoded into a single character, which the UTF-8 writer encodes back
        // to the same bytes.
        try (BufferedWriter csvWriter = Files.newBufferedWriter(csvFile.toPath(), Charset.forName("UTF-8"))) {
            // 写入UTF-8 BOM
            csvWriter.write(
                    new String(new byte[] {(byte) BOM_FIRST_BYTE, (byte) BOM_SECOND_BYTE, (byte) BOM_THIRD_BYTE}, Charset.forName("UTF-8")));
            // 遍历表单生成导出文件
            List<SingleExportReport> singleReports = exportReportDto.getSingleExportReports();
            for (SingleExportReport singleReport : singleReports) {
                List<List<ExportReportCell>> datas = singleReport.getDatas();
                if (datas == null || datas.isEmpty()) {
                    continue;
                }
                for (List<ExportReportCell> rowData : datas) {
                    csvWriter.write(getRowStringBuffer(rowData));
                    csvWriter.newLine();
                }
                // 多个表单数据间空行分隔
                csvWriter.newLine();
                csvWriter.newLine();
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException:{}", e.getMessage());
            result = -1;
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException:{}", e.getMessage());
            result = -1;
        } catch (IOException e) {
            LOGGER.error("IOException");
            result = -1;
        }
        if (result != -1) {
            result = 1;
        }
        return result;
    }

    /**
     * 生成CSV文件的一行数据
     *
     * @param rowData
     * @return 一行数据字符串
     */
    private static String getRowStringBuffer(final List<ExportReportCell> rowData) {
        StringBuffer rowStr = new StringBuffer();
        for (ExportReportCell reportCell : rowData) {
            // The value is parsed from its string form, and PRECISION must be an Integer for the
            // cast. Example: "3.14159" with no PRECISION gives "3.14". Locale.ENGLISH keeps '.' so
            // no decimal comma collides with the field separator.
            if ("NUMBER".equals(reportCell.getType())) {
                if (reportCell.getValue() != null) {
                    Double value = Double.parseDouble(reportCell.getValue().toString());
                    Object precisionObj = reportCell.getExtProperty("PRECISION");
                    // 导出数值默认保留两位精度
                    int precision = (precisionObj == null) ? PERCISION_NUM : (int) precisionObj;
                    String formatValue = String.format(Locale.ENGLISH, "%." + precision + "f", value);
                    // 拼接单元格数据
                    rowStr.append(formatValue).append(',');
                } else {
                    rowStr.append("--").append(',');
                }
            } else {
                if (reportCell.getValue() != null) {
                    String cellValue = reportCell.getValue().toString();
                    // CSV escapes a quote by doubling it. Backslash-escaped quotes become plain
                    // quotes first and are then doubled in the same way.
                    if (cellValue.contains(ONE_QUOTE)) {
                        // Example: a\"b becomes a"b, then a""b. When a backslash-quote is present,
                        // every quote is doubled after the replacement.
                        if (cellValue.contains(ONE_BACKSLACE_ONE_QUOTE)) {
                            cellValue = cellValue.replace(ONE_BACKSLACE_ONE_QUOTE, ONE_QUOTE).replace(ONE_QUOTE, DOUBLE_QUOTE);
                        } else {
                            cellValue = cellValue.replace(ONE_QUOTE, DOUBLE_QUOTE);
                        }
                    }
                    rowStr.append(ONE_QUOTE + ExportReportFileUtils.translate(cellValue) + ONE_QUOTE).append(',');
                } else {
                    // A null text cell becomes an empty field, while a null NUMBER cell becomes
                    // "--".
                    rowStr.append(',');
                }
            }
        }
        // 去掉最后一个逗号
        rowStr.deleteCharAt(rowStr.length() - 1);
        return rowStr.toString();
    }

}
