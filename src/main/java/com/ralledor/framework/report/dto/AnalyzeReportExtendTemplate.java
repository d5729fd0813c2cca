/*
 * Extends the report template with an output file type, a map of image strings by key, and a total
 * count.
 */
package com.ralledor.framework.report.dto;

import java.util.Map;

/**
 * 分析报告扩展属性
 *
 */
public class AnalyzeReportExtendTemplate extends AnalyzeReportTemplate {

    /**
     * Key constant that callers can pass to getImgStrByKey.
     */
    public static final String IMG_DEFAULT_KEY = "defaultImg";
    private String fileType;
    private Map<String, String> imgmap = null;

    /**
     * -1 marks a total that has not been set; any setTotal call replaces it.
     */
    private long total = -1L;

    /**
     * Returns null both when no map has been set and when the key is absent, so the two cases
     * cannot be told apart.
     */
    public String getImgStrByKey(String key) {
        if (this.imgmap != null) {
            return this.imgmap.get(key);
        }

        return null;
    }

    public String getFileType() {
        return this.fileType;
    }

    public Map<String, String> getImgmap() {
        return this.imgmap;
    }

    public long getTotal() {
        return this.total;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setImgmap(Map<String, String> imgmap) {
        this.imgmap = imgmap;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
