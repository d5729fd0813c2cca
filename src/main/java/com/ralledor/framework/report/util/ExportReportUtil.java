/*
 * Routes a report export to the PDF, CSV, XLS or XLSX writer based on the DTO's file type, after
 * first checking the target directory with ExportReportFileUtils.checkPath; a failed directory
 * check or any other file type gives -1.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.dto.ExportReportDto;

public class ExportReportUtil {

    private static final Logger logger = OssLogFactory.getLogger(ExportReportUtil.class);

    public static final int START_FLAG = 0;

    public static final int GENERATE_FLAG = 1;

    public static final int OTHER_FLAG = -1;

    public static int exportReport(ExportReportDto exportReportDto) {
        // 保存文件路径
        String exportDirPath = exportReportDto.getExportDirPath();
        // The directory is checked before the type is examined, so an unsupported type with a bad
        // path logs only the directory error.
        if (!ExportReportFileUtils.checkPath(exportDirPath, false)) {
            logger.error("dir can't be made.");
            return -1;
        }

        String fileType = exportReportDto.getFileType();


        // File types are compared case-sensitively, so "pdf" falls through to -1. Each writer
        // returns its own status code, which is passed through unchanged.
        if ("PDF".equals(fileType)) {
            return ExportPDFReportUtil.exportReport(exportReportDto);
        } else if ("CSV".equals(fileType)) {
            return ExportCSVReportUtil.exportReport(exportReportDto);
        } else if ("XLS".equals(fileType)) {
            return ExportXLSReportUtil.exportReport(exportReportDto);
        } else if ("XLSX".equals(fileType)) {
            return ExportXLSXReportUtil.exportReport(exportReportDto);
        }
        return -1;
    }

}
