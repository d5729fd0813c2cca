/*
 * Holds the settings for one report export: data source, report identity and name, file type,
 * period label, the list of contents to export, and time display options. Lombok generates its
 * accessors, equals, hashCode and toString.
 */
package com.ralledor.framework.report.dto;

import lombok.Data;

import java.util.List;

@Data
public class ExportReportTemplate {
    /**
     * 数据库名
     */
    private String dsName;
    /**
     * 报表类型
     */
    private String type;
    /**
     * 报表ID
     */
    private String reportID;
    /**
     * 报表导出名称
     */
    private String reportsName;
    /**
     * 导出文件类型
     */
    private String exportFileType;
    /**
     * 报表周期
     */
    private String periodLabel;
    /**
     * 导出报表的数据以及图片
     */
    private List<ExportReportContent> exportReportContents;
    /**
     * 客户化
     */
    private String custom;
    /**
     * 时间格式
     */
    private String format = "yy/MM/dd HH:mm:ss";
    /**
     * 时区名称
     */
    private String timeZong;
    /**
     * 时区偏移量
     */
    private String timeZongOffset = "0";

}
