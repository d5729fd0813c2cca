package com.ralledor.framework.report.service.inf;

/**
 * 报表导出业务处理接口
 */
public interface IExportReportHandler {
    /**
     * 生成导出的文件名
     *
     * @param params
     * @return
     */
    String generateFileName(Object params);
    
    /**
     * 导出处理
     *
     * @param fileRoot 存储临时文件的根目录
     * @param params   请求参数
     */
    void exportReportData(String fileRoot, Object params);
    
    /**
     * 校验请求参数，实现类必须重写此方法
     *
     * @param params 参数
     * @return
     */
    boolean checkParams(Object params);
}
