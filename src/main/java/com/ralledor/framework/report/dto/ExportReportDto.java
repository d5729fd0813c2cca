/*
 * Describes one export job: the target format (PDF, CSV, XLS or XLSX), the file name, the output
 * folder, and the reports to write. Lombok generates its accessors.
 */
package com.ralledor.framework.report.dto;

import lombok.Data;

import java.io.File;
import java.util.List;

@Data
public class ExportReportDto {
    public static final String FILETYPE_PDF = "PDF";
    public static final String FILETYPE_CSV = "CSV";
    public static final String FILETYPE_XLS = "XLS";
    public static final String FILETYPE_XLSX = "XLSX";
    /**
     * 导出格式类型
     */
    private String fileType;
    /**
     * 文件名称
     */
    private String fileName;
    /**
     * 文件存放地址
     */
    private String exportDirPath;
    /**
     * 导出内容
     */
    private List<SingleExportReport> singleExportReports;

    /**
     * The folder and file name are joined with the platform separator, e.g. "/tmp" and "a.csv"
     * give "/tmp/a.csv" on Unix-like systems.
     */
    public String getAbsoluteFilePath() {
        return this.exportDirPath + File.separator + this.fileName;
    }

}
