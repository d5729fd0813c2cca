/*
 * Runs one report export on a worker thread and then releases its slot in the shared
 * ExportTaskNumMgmt counters. The constructor reads the resource type from the parameters, and
 * that type later chooses which counter to decrement. Two tasks count as equal when their task
 * names match, so the name acts as the task's key in hash-based collections.
 */
package com.ralledor.framework.report.dto;

import com.ralledor.framework.report.service.ExportTaskNumMgmt;
import com.ralledor.framework.report.service.inf.IExportReportHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportTask implements Runnable {
    private final Logger logger = LoggerFactory.getLogger(ExportReportTask.class);
    /**
     * 任务名,主要用来作为任务的唯一标识
     */
    private String taksName;
    /**
     * 参数
     */
    private Object params;

    private String resType;

    private final IExportReportHandler exportReportHandler;

    /**
     * When params is an ExportReportTemplate, its content list must hold at least one entry with a
     * template and query condition, or get(0) and the chained calls throw. Any other params gives
     * an empty resource type.
     */
    public ExportReportTask(String taksName, Object params, IExportReportHandler exportReportHandler) {
        this.taksName = taksName;
        this.params = params;
        this.exportReportHandler = exportReportHandler;

        ExportReportTemplate exportReportTemplate = null;
        if (params instanceof ExportReportTemplate) {
            exportReportTemplate = (ExportReportTemplate) params;
            resType = exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate().getQueryCondition().getResType();
        } else {
            this.logger.error("[Commonerror]: params is not the ExportReportTemplate,check failed");
            resType = "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExportReportTask)) return false;

        ExportReportTask that = (ExportReportTask) o;

        // Equality uses only the task name, so two tasks with the same name but different
        // parameters are equal; hashCode matches this.
        return getTaksName() != null ? getTaksName().equals(that.getTaksName()) : that.getTaksName() == null;
    }

    @Override
    public int hashCode() {
        return getTaksName() != null ? getTaksName().hashCode() : 0;
    }

    @Override
    public void run() {
        try {
            if (null != exportReportHandler) {
                exportReportHandler.exportReportData(taksName, params);
                // Resource type "2080" decrements the IP-interface counter and any other type the
                // general one. The same choice is repeated on failure, so a slot is released
                // whether the export succeeds or throws. With a null handler nothing runs and no
                // counter changes.
                if ("2080".equals(resType)) {
                    ExportTaskNumMgmt.getInstance().subIpInterfaceTaskNum();
                } else {
                    ExportTaskNumMgmt.getInstance().subTaskNum();
                }
            }
        } catch (Exception e) {
            this.logger.error("export task failed:{},error info:{}", taksName, e.getMessage());
            this.logger.error("error info: ", e);
            if ("2080".equals(resType)) {
                ExportTaskNumMgmt.getInstance().subIpInterfaceTaskNum();
            } else {
                ExportTaskNumMgmt.getInstance().subTaskNum();
            }
        }

    }

    public String getTaksName() {
        return taksName;
    }

    public void setTaksName(String taksName) {
        this.taksName = taksName;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public String getResType() {
        return resType;
    }
}
