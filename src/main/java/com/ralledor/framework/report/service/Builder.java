/*
 * Gathers the inputs for one file export and hands itself to the handler for the requested format.
 * The constructor fixes the period type, file name, extra time-line flag and PDF title. Chainable
 * build methods add the chart image, data rows, indicator names and workbooks. build runs
 * checkParams first and then picks the ExportFileOpHandler implementation, which reads the values
 * back through the getters.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.dto.QueryResultDto;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class Builder {

    /**
     * 时间周期：具体时间轴
     */
    private final String typePeriod;

    /**
     * 导出fileName
     */
    private final String fileName;

    /**
     * 是否需要额外的时间轴
     */
    private final Boolean extraTimeLineFlag;

    /**
     * pdf标题
     */
    private final String pdfTitle;

    /**
     * 曲线图时pdf使用
     * 折线图
     */
    private BufferedImage bufferedImage;

    /**
     * 查询结果,所有的数据
     */
    private List<QueryResultDto> dataList;

    /**
     * 所有的指标名称
     */
    private List<Map<String, String>> allNameMap;

    /**
     * xls/xlsx工作簿
     */
    private HSSFWorkbook wb;
    /**
     * Streaming workbook alternative to wb; checkParams requires neither workbook.
     */
    private SXSSFWorkbook sxssfWorkbook;

    public Builder(String typePeriod, String fileName, Boolean extraTimeLineFlag, String pdfTitle) {
        this.typePeriod = typePeriod;
        this.fileName = fileName;
        this.extraTimeLineFlag = extraTimeLineFlag;
        this.pdfTitle = pdfTitle;
    }

    /**
     * Each build method replaces the stored value and returns this so calls can be chained.
     */
    public Builder buildBufferedImage(BufferedImage bufferedImg) {
        this.bufferedImage = bufferedImg;
        return this;
    }

    public Builder buildDataList(List<QueryResultDto> data) {
        this.dataList = data;
        return this;
    }


    public Builder buildAllNameMap(List<Map<String, String>> nameMap) {
        this.allNameMap = nameMap;
        return this;
    }

    public Builder buildHssfWorkbook(HSSFWorkbook hssfWorkbook) {
        this.wb = hssfWorkbook;
        return this;
    }

    public Builder buildSxssfWorkbook(SXSSFWorkbook sxssfWorkBook) {
        this.sxssfWorkbook = sxssfWorkBook;
        return this;
    }

    /**
     * The file type must be exact lowercase: "pdf", "xls", "xlsx", "csv", "xls_sheet" or
     * "xlsx_sheet". Parameters are checked first, so missing data throws even when the type is
     * valid, and "XLS" throws the fileType error.
     */
    public ExportFileOpHandler build(String fileType) {
        if (!checkParams()) {
            throw new IllegalArgumentException("init parameters wrong, please check");
        }

        if (fileType.equals("pdf")) {
            return new ExportFilePdf(this);
        } else if (fileType.equals("xls")) {
            return new ExportFileXls(this);
        } else if (fileType.equals("xlsx")) {
            return new ExportFileXlsx(this);
        } else if (fileType.equals("csv")) {
            return new ExportFileCsv(this);
        } else if (fileType.equals("xls_sheet")) {
            return new ExportXlsSheet(this);
        } else if (fileType.equals("xlsx_sheet")) {
            return new ExportXlsxSheet(this);
        }

        throw new IllegalArgumentException("fileType wrong, please check");
    }

    /**
     * 检查参数
     */
    public Boolean checkParams() {
        if (StringUtils.isEmpty(this.typePeriod) || StringUtils.isEmpty(this.fileName)) {
            return false;
        } else if (dataList == null || allNameMap == null) {
            return false;
        }
        return true;
    }

    public String getTypePeriod() {
        return typePeriod;
    }

    public String getFileName() {
        return fileName;
    }

    public Boolean getExtraTimeLineFlag() {
        return extraTimeLineFlag;
    }

    public String getPdfTitle() {
        return pdfTitle;
    }

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    public List<QueryResultDto> getDataList() {
        return dataList;
    }

    public List<Map<String, String>> getAllNameMap() {
        return allNameMap;
    }

    public HSSFWorkbook getWb() {
        return wb;
    }

    public SXSSFWorkbook getSxssfWorkbook() {
        return sxssfWorkbook;
    }
}
