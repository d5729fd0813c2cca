/*
 * Process-wide singleton that runs analysis exports on a fixed pool of five threads. addExportTask
 * wraps a handler in an ExportReportTask and hands it to the pool. Tasks beyond five wait in the
 * pool's unbounded queue.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 智能分析导出线程池管理
 */
public class ExportReportManager {

    /**
     * 默认的线程数
     */
    private static final int DEFAULT_THREAD_NUM = 5;

    /**
     * 导出辅助线程池
     */
    private ExecutorService exportThreadPool = Executors.newFixedThreadPool(DEFAULT_THREAD_NUM);

    /**
     * 单例模式
     */
    private static final ExportReportManager instance = new ExportReportManager();

    /**
     * 获取单例模式实例
     *
     * @return 返回ExportReportManager实例
     */
    public static ExportReportManager getInstance() {
        return instance;
    }

    /**
     * 添加导出线程
     *
     * @param analyzeExportHandler 传入导出的实现类
     */
    public void addExportTask(IExportAnalyzeDataHandler analyzeExportHandler) {

        ExportReportTask exportReportTask = new ExportReportTask(analyzeExportHandler);
        // Returns at once; the handler's export runs later on a pool thread.
        exportThreadPool.execute(exportReportTask);

    }


}
