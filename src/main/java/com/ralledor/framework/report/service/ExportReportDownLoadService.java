/*
 * Resolves the directory where report exports are written, creates it when the bean starts, and
 * tracks each export file's state by file name. The default directory is built from the parent of
 * the system var path. Writers call setFileStatus and readers call getFileStatus(String) from
 * different threads; both go through a ConcurrentHashMap guarded by the same lock. Flags are 0
 * while a file is being generated, 1 once it can be downloaded, and -1 for an unknown name.
 */
package com.ralledor.framework.report.service;

import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Description: 导出service<br>
 * 提供获取Excel文件状态<br>
 * 
 * 
 */
public class ExportReportDownLoadService
{
    /**
     * Used only as the outer monitor in getFileStatus().
     */
    private final Object statusLock = new Object[] {};

    // 文件标识 开始标识知道下载
    public static final int START_FLAG = 0;
    
    // 文件标识生成标识
    public static final int GENERATE_FLAG = 1;
    
    // 其他标识
    public static final int OTHER_FLAG = -1;
    
    private static final String REPORT_APP_NAME = "UtrafficReportWebsite";

    // 报表导出文件状态
    // 状态标识 0 文件开始生成，告诉前台页面提示下载中，1已经生成，可以下载,-1没有找见
    // <filename,flag>
    private final Map<String, Integer> fileStatus = new ConcurrentHashMap<String, Integer>();

    // 添加锁，用于同步查询结果列表
    Object lock = new Object();
    
    private Logger logger = LoggerFactory.getLogger(ExportReportDownLoadService.class);

    // 导出路径
    private String exportDir = null;

    /**
     * Takes the var path's parent and appends the fixed report subpath, storing the result in
     * exportDir as well as returning it. For example, "/opt/app/var" gives
     * "/opt/app/UtrafficReportWebsite/var/puer_data/report". The var path must contain a
     * separator, or substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    private String getDeafaultPath(){
        String varPath = SysEnvironment.getVarPath();
        int lastIndex = varPath.lastIndexOf(File.separator);
        
        String sharePath = varPath.substring(0, lastIndex);
        
        exportDir = sharePath + File.separator + REPORT_APP_NAME+ File.separator + "var" + File.separator
                + "puer_data" + File.separator + "report";

        return exportDir;
    }

    /**
     * Description: 产生Excel文件的默认路径下的excel的地址<br>
     */
    private void checkExportpath() {
        logger.info("ROA AddWebApp SVC.");

        File f = new File(exportDir);
        if (!f.exists()) {
            // A failed mkdirs is only logged, so start() still completes without a usable
            // directory.
            boolean result = f.mkdirs();
            if (!result) {
                logger.error("ROA AddWebApp SVC ERR: Can't make file for the export path");
            }
        }
    }

    /**
     * Description: bean启动 <br>
     */
    public void start() {
        // A directory given through setExportDir before start() is kept; the default is used only
        // while exportDir is still null.
        if (exportDir == null) {
            exportDir = getDeafaultPath();
        }
        checkExportpath();
    }

    // 状态标识 0 文件开始生成，告诉前台页面提示下载中，1已经生成，可以下载
    public Map<String, Integer> getFileStatus() {
        // 获取锁，防止在另一个线程修改
        synchronized (statusLock) {
            synchronized (lock) {
                // Returns the live map itself, so callers see later updates and any change they
                // make reaches the service.
                return fileStatus;
            }
        }
    }

    public void setFileStatus(String fileName, int status) {
        synchronized (lock) {
            fileStatus.put(fileName, status);
        }
    }

    /**
     * Description: 获取文件标志-1没有此文件，0等待生成，1可以下载<br>
     */
    public int getFileStatus(String filename) {
        synchronized (lock) {
            // Stays -1 for a null name, an empty map, or a name that was never set.
            int status = OTHER_FLAG;
            if (filename != null) {
                if (!fileStatus.isEmpty()) {
                    Integer intObj = fileStatus.get(filename);
                    if (intObj != null) {
                        status = intObj.intValue();
                    }
                }
            }
            return status;
        }
    }

    public String getExportDir() {
        return exportDir;
    }

    /**
     * Only start() creates the directory, so a path set after start() is not created here.
     */
    public void setExportDir(String exportDir) {
        this.exportDir = exportDir;
    }
}
