/*
 * Holds one integer file status, which starts at -1 until set.
 */
package com.ralledor.framework.report.dto;

public class FileStatus {
    private int fileStatus = -1;

    public int getFileStatus() {
        return this.fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }
}
