/*
 * Admits report export tasks and runs them on a fixed pool of five threads, counting them in the
 * ExportTaskNumMgmt singleton. add validates the handler and parameters, builds the file name, and
 * either starts the task or, for resType "2080" when four such tasks are already counted as
 * running, puts it in a FIFO queue. After start(), a timer moves at most one queued task to the
 * pool each second while the "2080" count is below four. add and the timer share one lock, so the
 * queue and the counters change together.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.service.inf.IExportReportHandler;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 报表导出线程池管理
 */
public class ExportTaskManager {

    private static final Logger logger = OssLogFactory.getLogger(ExportTaskManager.class);

    /**
     * 默认的线程数
     */
    private static final int DEFAULT_THREAD_NUM = 5;

    /**
     * 同时执行的导出任务最大个数
     */
    private static final int MAX_TASK_NUMBER = 50;

    /**
     * Largest number of "2080" tasks counted as running at once; later ones wait in the queue.
     */
    private static final int IP_INTERFACE_MAX_NUM = 4;
    
    private static final int DELAY = 1 * 1000;
    
    private static final int PERIOD = 1 * 1000;
    
    /**
     * 导出辅助线程池
     */
    private ExecutorService exportThreadPool = Executors.newFixedThreadPool(DEFAULT_THREAD_NUM);

    // 添加锁，用于同步查询结果列表
    Object lock = new Object();

    /**
     * 存储exportReportTask队列
     */
    private List<com.ralledor.framework.report.dto.ExportReportTask> queue =
            new LinkedList<com.ralledor.framework.report.dto.ExportReportTask>();

    /**
     * 使用默认的最大任务数添加导出任务
     * @param params 接口做参数检验和生成fileName时需要用到的参数
     * @param exportReportHandler 报表导出接口实现类
     * @return 成功:文件名 失败:null 任务数超出最大线程数:-1
     */
    public String add(Object params, IExportReportHandler exportReportHandler) {
        // The lock is reentrant, so the inner add can take it again on the same thread.
        synchronized (lock) {
            return add(params, exportReportHandler, MAX_TASK_NUMBER);
        }
    }
    
    /**
     * 添加导出报表线程
     * 
     * @param params 接口做参数检验和生成fileName时需要用到的参数
     * @param exportReportHandler 报表导出接口实现类
     * @param maxTaskNum 同时执行的导出任务数最大个数
     * @return 成功:文件名 失败:null 任务数超出最大线程数:-1
     */
    public String add(Object params, IExportReportHandler exportReportHandler, int maxTaskNum) {
        synchronized (lock) {
            int executedTaskTotal = ExportTaskNumMgmt.getInstance().getConcurrencyTaskNum();
            // The check is strictly greater than: with the default of 50, a count of 50 is still
            // admitted and 51 is rejected. "-1" is returned instead of null so callers can tell
            // this case apart from a validation failure.
            if (executedTaskTotal > maxTaskNum) {
                return "-1";
            }
            if (null == exportReportHandler) {
                logger.error("handler is null,add task failed");
                return null;
            }

            if (!exportReportHandler.checkParams(params)) {
                logger.error("check params failed,add task failed");
                return null;
            }
            // This name is both returned to the caller and stored in the task.
            String fileName = exportReportHandler.generateFileName(params);
            if (null == fileName || fileName.isEmpty()) {
                logger.error("fileName is empty,add task failed");
                return null;
            }
            com.ralledor.framework.report.dto.ExportReportTask exportReportTask =
                    new com.ralledor.framework.report.dto.ExportReportTask(fileName, params, exportReportHandler);

            String resType = exportReportTask.getResType();
            // A queued task is already added to taskNum while it waits, so it counts against
            // maxTaskNum.
            if ("2080".equals(resType)) {
                int ipInterfaceConcurrencyTaskNum = ExportTaskNumMgmt.getInstance().getIpInterfaceConcurrencyTaskNum();
                if (ipInterfaceConcurrencyTaskNum >= IP_INTERFACE_MAX_NUM) {
                    queue.add(exportReportTask);
                    
                    // 等待时线程数+1
                    ExportTaskNumMgmt.getInstance().addTaskNum();
                } else {
                    // addIpInterfaceTaskNum raises both the "2080" count and the total count.
                    exportThreadPool.execute(exportReportTask);
                    // 增加IP接口任务计数
                    ExportTaskNumMgmt.getInstance().addIpInterfaceTaskNum();
                }
                return fileName;
            }

            // 正常线程数+1
            ExportTaskNumMgmt.getInstance().addTaskNum();
            exportThreadPool.execute(exportReportTask);
            return fileName;

        }
    }

    /**
     * 队列检测定时器
     */
    private Timer timer;

    /**
     * Each call creates a new Timer, and stop() cancels only the latest one.
     */
    public void start() {
        // 添加任务线程
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The same lock as add, so a task is never added while one is taken.
                synchronized (lock) {
                    // Only the head of the queue is taken, so tasks leave in the order they were
                    // queued, one per tick.
                    if (queue.isEmpty()) {
                        return;
                    }
                    int ipInterfaceConcurrencyTaskNum = ExportTaskNumMgmt.getInstance().getIpInterfaceConcurrencyTaskNum();
                    // For example, with counts total 6 and "2080" 3, subTaskNum makes total 5,
                    // then addIpInterfaceTaskNum makes "2080" 4 and total 6 again. A task that was
                    // waiting therefore stays in the total, and only the "2080" count grows.
                    if (ipInterfaceConcurrencyTaskNum >= IP_INTERFACE_MAX_NUM) {
                        return;
                    }

                    // 等待线程数恢复
                    ExportTaskNumMgmt.getInstance().subTaskNum();

                    // 增加IP接口任务计数
                    ExportTaskNumMgmt.getInstance().addIpInterfaceTaskNum();
                    //提交导出任务
                    exportThreadPool.execute(queue.remove(0));
                }
            }
            
        };
        
        // 每秒检测一下
        timer.schedule(task, DELAY, PERIOD);
        
    }
    
    /**
     * Already submitted tasks still finish. Later execute calls are rejected with
     * RejectedExecutionException. The timer started last stops dispatching.
     */
    public void stop(){
        if (timer != null) {
            timer.cancel();
        }
        exportThreadPool.shutdown();
    }

}
