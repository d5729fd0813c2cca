/*
 * Runnable wrapper that runs one handler's exportReportData on a pool thread. It logs any
 * exception with the file name, so the failure does not escape to the worker thread.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;

public class ExportReportTask implements Runnable {

    private static final Logger logger = OssLogFactory.getLogger(ExportReportTask.class);

    private IExportAnalyzeDataHandler handler;

    public ExportReportTask(IExportAnalyzeDataHandler analyzeExportHandler) {

        this.handler = analyzeExportHandler;
    }

    @Override
    public void run() {
        try {
            // A null handler makes the task do nothing.
            if (null != handler) {
                handler.exportReportData();
            }
        } catch (Exception e) {
            // The handler is non-null here, because only exportReportData inside the null check
            // can throw.
            logger.error("export task failed:" + handler.getFileName());
            logger.error("export task failed:" + e);
        }

    }
}
