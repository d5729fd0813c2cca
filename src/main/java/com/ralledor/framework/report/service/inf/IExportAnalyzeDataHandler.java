package com.ralledor.framework.report.service.inf;

/**
 * 报表导出业务处理接口
 */
public interface IExportAnalyzeDataHandler {
    
    /**
     * 获取导出报表的文件名
     *
     * @return
     */
    String getFileName();
    
    /**
     * 导出报表数据;
     */
    void exportReportData();
}
