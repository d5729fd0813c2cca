/*
 * Collects what one export sheet needs: a name, images kept in the order they were added, rows as
 * lists of ExportReportCell, and a free-form map of extra parameters. Images and rows start as
 * empty lists, so a sheet with nothing added still returns non-null lists.
 */
package com.ralledor.framework.report.dto;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 每个报表Sheet的数据结构体
 *
 */

public class SingleExportReport {

    public static final String TABLETOPTIP_KEY = "tableTopTipKey";
    /**
     * 报表名字
     */
    private String singleReportName;

    /**
     * 每个报表中单个图表的数据列表
     */
    private List<BufferedImage> images = new ArrayList<>();
    /**
     * 每个报表的内容数据列表
     */
    private List<List<ExportReportCell>> datas = new LinkedList<>();

    /**
     * Sheet扩展属性
     */
    private Map<String, Object> extParams = new HashMap<>();

    /**
     * 添加图片
     *
     * @param image 图像
     */
    public void addImage(BufferedImage image) {
        this.images.add(image);
    }

    /**
     * 添加数据
     *
     * @param data 数据
     */
    public void addDatas(List<ExportReportCell> data) {
        // Stores the caller's list as one entry without copying it, so later changes to that list
        // show up in this sheet.
        this.datas.add(data);
    }

    public Object getExtParam(String key) {
        // Returns null for a key that was never added; adding the same key twice keeps only the
        // later value.
        return extParams.get(key);
    }

    public void addExtParam(String key, Object param) {
        extParams.put(key, param);
    }

    public String getSingleReportName() {
        return singleReportName;
    }

    public void setSingleReportName(String singleReportName) {
        this.singleReportName = singleReportName;
    }

    public List<BufferedImage> getImages() {
        return images;
    }

    public List<List<ExportReportCell>> getDatas() {
        return datas;
    }
}
