/*
 * Writes report query results to a CSV file as UTF-8 text. A missing file is created and gets a
 * three-byte prefix and a quoted header row; an existing file only has rows appended.
 * exportFileOut picks the path by whether the file exists. Both paths call the inherited
 * fullupList to fill headList and idList from nameMap before setRowContent, which reads idList
 * through getValueList. Every header and data cell passes through translate, then escapeQuotes,
 * and is wrapped in double quotes, with commas between cells and a line separator after each row.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.util.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

public class ExportFileCsv extends ExportFileOpHandler {
    /**
     * Character buffer size of each writer; rows are also flushed one by one.
     */
    private static final int OUTPUT_BUFFER_SIZE = 1024;
    /**
     * These three bytes are turned into a string as UTF-8 and written once, at the start of a new
     * or empty file.
     */
    private static final int BOM_FIRST_BYTE = 0xEF;
    private static final int BOM_SECOND_BYTE = 0xBB;
    private static final int BOM_THIRD_BYTE = 0xBF;

    private static final Logger LOGGER = OssLogFactory.getLogger(ExportFileCsv.class);

    protected ExportFileCsv(Builder builder) {
        super(builder);
    }

    @Override
    public void exportFileOut() {
        // fileName is used as given, so a relative path resolves against the process working
        // directory.
        File csvFile = new File(this.fileName);
        if (csvFile.exists()) {
            exportExistFile(csvFile);
        } else {
            exportNotExistFile(csvFile);
        }
    }

    /**
     * Creates the parent directories and the file, then writes the prefix, the header and the
     * rows. A creation failure is only logged; opening with APPEND alone then fails on a missing
     * file, and that is logged and passed on.
     */
    private void exportNotExistFile(File csvFile) {
        File parent = csvFile.getParentFile();
        LOGGER.warn("start write data to  hour report");
        // Short-circuiting means mkdirs runs only when a parent is named and does not exist yet.
        if (parent != null && !parent.exists() && parent.mkdirs()) {
            LOGGER.error("dirs created success");
        }
        try {
            boolean isSuccessful = csvFile.createNewFile();
            if (isSuccessful) {
                LOGGER.error("CreateNewFile successful");
            } else {
                LOGGER.error("CreateNewFile failed");
            }
        } catch (IOException e) {
            LOGGER.error("{}", e.getClass());
        }
        try (
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(
                csvFile.toPath(), StandardOpenOption.APPEND),
                StandardCharsets.UTF_8), OUTPUT_BUFFER_SIZE)
        ) {
            // Written before the header so it sits at the very start of the new file.
            bw.write(new String(new byte[] {(byte) BOM_FIRST_BYTE, (byte) BOM_SECOND_BYTE, (byte) BOM_THIRD_BYTE},
                StandardCharsets.UTF_8));
            // Without a name map neither the header nor the rows are written, so the file holds
            // only the prefix.
            if (this.nameMap != null) {
                fullupList();
                // The loop writes every name but the last with a trailing comma, then the last one
                // without; names a and b"c give the line "a","b""c".
                if (!this.headList.isEmpty()) {
                    for (int i = 0; i < this.headList.size() - 1; i++) {
                        bw.write("\"" + escapeQuotes(translate(this.headList.get(i))) + "\",");
                    }
                    bw.write("\"" + escapeQuotes(translate(this.headList.get(this.headList.size() - 1))) + "\"");
                    bw.flush();
                    bw.newLine();
                }
                setRowContent(bw);
            }
        } catch (IOException e) {
            LOGGER.error("{}", e.getClass());
            throw new UncheckedIOException(e);
        }
    }

    private void exportExistFile(File csvFile) {
        LOGGER.warn("csvFile is exists");
        try (
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter((Files.newOutputStream(
                csvFile.toPath(),
                StandardOpenOption.APPEND)),
                StandardCharsets.UTF_8), OUTPUT_BUFFER_SIZE)
        ) {
            // The APPEND open does not truncate, so a zero length means the file was empty before
            // this export and still needs the prefix.
            if (csvFile.length() == 0L) {
                bw.write(new String(new byte[] {(byte) BOM_FIRST_BYTE, (byte) BOM_SECOND_BYTE, (byte) BOM_THIRD_BYTE},
                    StandardCharsets.UTF_8));
            }
            // Needed to fill idList for getValueList; no header row is written on this path.
            fullupList();
            setRowContent(bw);
        } catch (IOException e) {
            LOGGER.error("bw is wrong and the message is :{}", e.getMessage());
            throw new UncheckedIOException(e);
        }
    }

    private void setRowContent(BufferedWriter bw) throws IOException {
        // A null or empty data list writes nothing and is only logged.
        if (this.dataList != null && !this.dataList.isEmpty()) {
            for (QueryResultDto dto : this.dataList) {
                List<ObjectInfo> info = dto.getData();
                // The time is formatted once per result and shared by all of its objects' rows.
                String time = getReportDataTime(dto.getTime());
                for (ObjectInfo obj : info) {
                    // Values follow idList order. With extraTimeLineFlag, addValueList appends
                    // time and period only for the columns that fullupList added as extra headers.
                    List<Object> valueList = getValueList(obj, "csv", time, this.typePeriod);
                    if (this.extraTimeLineFlag) {
                        addValueList(valueList, time, this.typePeriod);
                    }
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < valueList.size() - 1; j++) {
                        String value = valueList.get(j).toString();
                        // A numeric string longer than Constants.SCIENTIFIC_LENGTH, or one
                        // ExportUtil sees as scientific notation, gets a trailing tab so the cell
                        // text is not a bare number.
                        if (ExportUtil.isNumeric(value) && value.length() > Constants.SCIENTIFIC_LENGTH
                            || ExportUtil.isScienceNumeric(value)) {
                            value = value + "\t";
                        }
                        // translate runs before escaping, so any tab it adds lands inside the
                        // quotes; for example -5 is written as a quoted tab followed by -5.
                        sb.append("\"" + escapeQuotes(translate(value)) + "\",");
                    }
                    // The last value is handled separately so the row ends without a comma;
                    // valueList must hold at least one value here.
                    String lastValue = valueList.get(valueList.size() - 1).toString();
                    if (ExportUtil.isNumeric(lastValue) && lastValue.length() > Constants.SCIENTIFIC_LENGTH || ExportUtil.isScienceNumeric(lastValue)) {
                        lastValue = lastValue + "\t";
                    }
                    sb.append("\"" + escapeQuotes(translate(lastValue)) + "\"");
                    bw.write(sb.toString());
                    bw.flush();
                    bw.newLine();
                }
            }
        } else {
            LOGGER.error("data is null");
        }
    }

    // Double embedded quotes so a value cannot break out of its quoted CSV field
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }
}
