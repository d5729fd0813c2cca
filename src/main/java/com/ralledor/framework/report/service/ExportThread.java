/*
 * A thread that exports one report template in batches and passes each batch to
 * ExportReportDataService for writing. When typeFlag is set, it pages the query by MAX_LENGTH rows
 * until exportLen is used up; otherwise it runs the query once. After the loop it finishes
 * non-table output and marks the file as generated in its own status map. service, dsname and
 * exportLen must be set through the setters before the thread starts.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Description: 单个导出线程<br>
 * 
 * 
 */
public class ExportThread extends Thread {

    /**
     * 每批导出数据最大行数
     */
    public static final int MAX_LENGTH = 5000;

    /**
     * 后缀名
     */
    public static final String SUFFIX = ".xls";

    /**
     * 生成标识
     */
    public static final int GENERATE_FLAG = 1;

    protected static final Logger LOGGER = LoggerFactory.getLogger(ExportThread.class);

    /**
     * Writes each batch and supplies the base file name used as the status key.
     */
    protected ExportReportDataService export = null;

    // 导出总行数(分批导出)
    protected int exportLen = 0;

    // 模板信息和查询信息
    protected SingleReportTemplate template = null;

    // 文件路径名
    protected String filePathName = null;

    /**
     * A private map unless one is supplied with setFileStatus; only then can others see the
     * generated flag.
     */
    protected Map<String, Integer> fileStatus = new HashMap<String, Integer>();
    /**
     * key:指标主键
     * value:周期类型
     */
    protected Map<String, String> typePeriod = new HashMap<String, String>();
    protected DataSourceService service = null;
    private String dsname = null;
    /**
     * true enables paging by MAX_LENGTH; false makes a single unpaged query.
     */
    private Boolean typeFlag = false;

    /**
     * <br>
     * 
     * @param export export
     * @param template template
     * @param filePathName filePathName
     */
    public ExportThread(ExportReportDataService export, SingleReportTemplate template, String filePathName) {
        this.export = export;
        this.template = template;
        this.filePathName = filePathName;

    }

    @Override
    public void run() {

        boolean nextQueryFlag = true;
        QueryConditionDto querycondition = this.template.getQueryCondition();
        List<Map<String, String>> nameMap = this.template.getNameMap();
        String fn = export.getFn() + SUFFIX;
        int i = 0;
        while (nextQueryFlag) {
            // Rebuilt on each pass so exists() is checked again for every batch.
            File file = new File(this.filePathName);
            // 循环分批导出
            int startRow = i * MAX_LENGTH;
            // For example, exportLen 12000 with paging gives (startRow 0, length 5000), then
            // (5000, 5000), then (10000, 2000), after which exportLen reaches 0 and the loop ends.
            int length = Math.min(MAX_LENGTH, exportLen);
            exportLen = Math.max(exportLen - MAX_LENGTH, 0);
            // Without typeFlag the loop always stops after the first query, whatever exportLen is.
            nextQueryFlag = ((exportLen > 0) && this.typeFlag);
            if (this.typeFlag) {
                Map<String, Object> pageDesc = new HashMap<String, Object>();
                pageDesc.put("startRow", startRow);
                pageDesc.put("length", length);
                LOGGER.error("startRow:" + startRow + " length:" + length);
                // 此处更改查询条件而不是设置data
                querycondition.setPageDesc(pageDesc);
            }
            // service and dsname are used without null checks and must already be set.
            List<QueryResultDto> datalist = service.queryData(dsname, querycondition);
            // A null result skips writing for this batch, but paging continues. The last argument
            // carries the path only once the file exists on disk, and null before that.
            if (null != datalist) {
                LOGGER.error("export dataLength:" + datalist.size());
                // 写入文件
                export.wirteCsvFiles(datalist, typePeriod, nameMap, querycondition,
                        service.getDataUnitConfigs(dsname), (file.exists()) ? filePathName : null);
            }
            i++;

        }
        // line, bar and pie rows are only collected by wirteCsvFiles; the table path writes itself.
        if (!typePeriod.containsKey("table")) {
            export.exportExternel();
        }
        // Set only after all batches and any extra export have returned, under the name from
        // getFn() plus ".xls".
        fileStatus.put(fn, GENERATE_FLAG);
    }

    public int getExportLen() {
        return exportLen;
    }

    public void setExportLen(int exportLen) {
        this.exportLen = exportLen;
    }

    public SingleReportTemplate getTemplate() {
        return template;
    }

    public void setTemplate(SingleReportTemplate template) {
        this.template = template;
    }

    public String getFilePathName() {
        return filePathName;
    }

    public void setFilePathName(String filePathName) {
        this.filePathName = filePathName;
    }

    public Map<String, Integer> getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(Map<String, Integer> fileStatus) {
        this.fileStatus = fileStatus;
    }

    public Map<String, String> getTypePeriod() {
        return typePeriod;
    }

    public void setTypePeriod(Map<String, String> typePeriod) {
        this.typePeriod = typePeriod;
    }

    public DataSourceService getService() {
        return service;
    }

    public void setService(DataSourceService service) {
        this.service = service;
    }

    public String getDsname() {
        return dsname;
    }

    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public Boolean getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(Boolean typeFlag) {
        this.typeFlag = typeFlag;
    }

}
