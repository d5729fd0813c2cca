/*
 * Pairs one report's query template with its chart image as a base64 string, the unit of content
 * listed in an export template.
 */
package com.ralledor.framework.report.dto;

public class ExportReportContent {
    /**
     * 需要获取的数据
     */
    private SingleReportTemplate singleReportTemplate;
    /**
     * base64格式图片
     */
    private String imageStr;

    public SingleReportTemplate getSingleReportTemplate() {
        return singleReportTemplate;
    }

    public String getImageStr() {
        return imageStr;
    }

    public void setSingleReportTemplate(SingleReportTemplate singleReportTemplate) {
        this.singleReportTemplate = singleReportTemplate;
    }

    public void setImageStr(String imageStr) {
        this.imageStr = imageStr;
    }


}
