/*
 * Lazily created singleton holding two counters: all export tasks that are admitted, and the
 * subset of resType "2080" tasks. Every method is synchronized on the instance, so a
 * read-then-write step cannot interleave with another. The IP interface methods also move the
 * total count.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

/**
 * 线程池中线程数量管理
 */
public class ExportTaskNumMgmt {

    private static final Logger logger = OssLogFactory.getLogger(ExportTaskNumMgmt.class);

    /**
     * volatile as well, though every access here is inside synchronized methods.
     */
    private volatile int taskNum;

    private volatile int ipInterfaceTaskNum;

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call.
     */
    private static class NumInstance {
        private static ExportTaskNumMgmt instance = new ExportTaskNumMgmt();
    }

    private ExportTaskNumMgmt() {
    }

    /**
     * 获取实例
     */
    public static ExportTaskNumMgmt getInstance() {
        return NumInstance.instance;
    }

    /**
     * 增加线程数
     */
    public synchronized void addTaskNum() {
        // The lock is reentrant, so calling the synchronized getter here does not block.
        int currentNum = this.getConcurrencyTaskNum();
        this.taskNum = currentNum + 1;
        logger.warn("start export thread,task number add 1,then task number is:{}", taskNum);
    }

    /**
     * 减少线程数
     */
    public synchronized void subTaskNum() {

        int currentNum = this.getConcurrencyTaskNum();
        this.taskNum = currentNum - 1;
        logger.warn("finish export thread,task number subtract 1,then task number is:{}", taskNum);

    }

    /**
     * 获取线程数
     */
    public synchronized int getConcurrencyTaskNum() {
        // Every read logs at warn level, including the reads made inside the add and sub methods.
        logger.warn("get export thread task number:{}", taskNum);
        return taskNum;
    }

    /**
     * 增加线程数
     */
    public synchronized void addIpInterfaceTaskNum() {
        // Raises both counters by one: for example, "2080" 2 and total 5 become 3 and 6.
        int currentNum = this.getIpInterfaceConcurrencyTaskNum();
        this.ipInterfaceTaskNum = currentNum + 1;
        logger.warn("start export thread,task IpInterface number add 1,then task number is:{}", ipInterfaceTaskNum);
        this.addTaskNum();
    }

    /**
     * 减少线程数
     */
    public synchronized void subIpInterfaceTaskNum() {
        // Lowers both counters by one through subTaskNum.
        int currentNum = this.getIpInterfaceConcurrencyTaskNum();
        this.ipInterfaceTaskNum = currentNum - 1;
        logger.warn("finish export,task IpInterface number subtract 1,then task number is:{}", ipInterfaceTaskNum);
        this.subTaskNum();
    }

    /**
     * 获取线程数
     */
    public synchronized int getIpInterfaceConcurrencyTaskNum() {
        logger.warn("get IpInterface export thread task number:{}", ipInterfaceTaskNum);
        return ipInterfaceTaskNum;
    }

}
