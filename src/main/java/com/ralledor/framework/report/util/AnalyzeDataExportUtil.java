/*
 * Turns the responses of six kinds of analysis query (TopN, contrast, same-period compare, ring
 * compare, indicator compare and group) into an ExportReportDto that holds exactly one
 * SingleExportReport. Each public convert method follows the same order: set the file type, build
 * the title, attach chart images, sort the column definitions by their "index" entry, add a
 * "tableTopTipKey" caption, then add a header row and the data rows. Column definitions are string
 * maps whose "p_id", "i_id" or "o_id" key decides how getExportCell fills the cell. Indicators
 * whose data unit marks a timestamp are formatted as dates by getTimeInfoCell instead. Two further
 * helpers look up localized strings and write an export operation log entry.
 */
package com.ralledor.framework.report.util;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.CompareDto;
import com.ralledor.framework.report.dto.ExportReportCell;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.SingleExportReport;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.dto.XCondition;
import com.utraffic.cbb.common.log.LogLevel;
import com.utraffic.cbb.common.log.LogResult;
import com.utraffic.cbb.common.log.OperationLogUtils;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Stateless holder of static helpers; the only class-level state is the two date patterns, and
 * each method creates its own SimpleDateFormat from them, so no formatter instance is shared
 * between calls.
 */
public class AnalyzeDataExportUtil {
    
    /**
     * 时间列显示格式
     */
    private static String timeColDateFormat = "yyyy-MM-dd HH:mm:ss ZZZ";
    /** 时间日期格式-用于文档标题 */
    private static String titleDateFormat = "yyyy/MM/dd HH:mm:ss";
    
    /**
     * Builds the TopN export. Only the first QueryResultDto of the response is read, each
     * ObjectInfo in it becomes one row, and every row ends with that result's time. If the result
     * list or its object list is null or empty, the report holds just the header row.
     */
    public static void convertAnalyzeTopNExportDto(TopNAnalyzeRespDto response,
            AnalyzeReportExtendTemplate analyzeExtendTemplate, 
            ExportReportDto exportReportDto) {
        
        /**   设置文件类型  */
        exportReportDto.setFileType(analyzeExtendTemplate.getFileType());
        
        /**   业务系报表列表  */
        List<SingleExportReport> singleReports = new ArrayList<SingleExportReport>();
        
        /**
        * 每页数据
        */
        SingleExportReport singleReport = new SingleExportReport();
        
        /**
         *  报表名称 
         */
        singleReport.setSingleReportName(getTopnReportTitle(analyzeExtendTemplate));
        
        // Only the image stored under "defaultImg" is attached; a missing or empty string adds no
        // image.
        String defaultImg = analyzeExtendTemplate.getImgStrByKey("defaultImg");
      
        if(defaultImg != null && !defaultImg.isEmpty()) {
            singleReport.addImage(ExportReportFileUtils.getBufferedImage(defaultImg));
        }
        
        // sortNameMap reorders the template's own list in place, and this order drives both the
        // header cells and every row's cells, so the columns stay aligned.
        List<Map<String, String>> nameMap = sortNameMap(analyzeExtendTemplate);
        
        // The caption joins the localized period label, the template's period text, the localized
        // time label and the formatted start date; TopN shows only dateFrom, not a range.
        String tableTopTip = getI18nValue("com.utraffic.report.anlayse.collectPeriod");
        tableTopTip = tableTopTip + analyzeExtendTemplate.getPeriodLable();
        tableTopTip = tableTopTip + " " + getI18nValue("com.utraffic.report.anlayse.collectTime") ;
        tableTopTip = tableTopTip +  ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateFrom());
       
        singleReport.addExtParam("tableTopTipKey", tableTopTip);

        // Header has one STRING cell per column definition plus a trailing time column; each data
        // row below must be built from the same nameMap order with getTimeCell last, or values
        // shift under the wrong heading.
        List<ExportReportCell> header = new ArrayList<ExportReportCell>(nameMap.size());
        for (Map<String, String> colItem : nameMap) {
            ExportReportCell cell = new ExportReportCell();
            cell.setValue(colItem.get("name"));
            cell.setType("STRING");
            header.add(cell);
        }
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.time")));
        singleReport.addDatas(header);
        
        List<QueryResultDto> result = response.getResult();
        
        if (result != null && !result.isEmpty()) {

            // Maps each queried indicator id to its data unit. For property columns
            // colItem.get("i_id") is null, HashMap.get(null) returns null, isDataTimeUnit(null) is
            // false, and the column falls through to getExportCell.
            Map<String, String> unitMap = getIndicatorUnitMap(analyzeExtendTemplate.getQueryCondition()
                    .getIcondition());
            
            // Only the first result is exported; any further QueryResultDto entries in the
            // response are not read here.
            QueryResultDto resultDto = result.get(0);
            
            List<ObjectInfo> objList = resultDto.getData();

            if (objList != null && !objList.isEmpty()) {
                
                for (ObjectInfo objInfo : objList) {
                    List<ExportReportCell> rowData = new ArrayList<ExportReportCell>(nameMap.size());
                    for (Map<String, String> colItem : nameMap) {
                        
                        // Indicators whose unit marks a timestamp are shown as formatted dates;
                        // every other column, including properties, goes through getExportCell.
                        if (isDataTimeUnit(unitMap.get(colItem.get("i_id")))) {
                            rowData.add(getTimeInfoCell(objInfo, colItem));
                        } else {
                            rowData.add(getExportCell(objInfo, colItem));
                        }
                    }
                    
                    // The time cell comes from the result, not the object, so all rows from the
                    // same result share the same time.
                    rowData.add(getTimeCell(resultDto));
                    singleReport.addDatas(rowData);
                }
            }
        }
        
       
        // The report list always has exactly one entry, and it replaces whatever list the dto held
        // before.
        singleReports.add(singleReport);
        exportReportDto.setSingleExportReports(singleReports);
    }
    
    /**
     * Title is name, localized TopN label, period text and start date joined by underscores, with
     * the date in yyyy/MM/dd HH:mm:ss form.
     */
    private static String getTopnReportTitle(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String singleReportName = analyzeExtendTemplate.getName();
        singleReportName = singleReportName + "_" + getI18nValue("com.utraffic.report.topnAnlayse");
        singleReportName = singleReportName + "_" + analyzeExtendTemplate.getPeriodLable();
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom()); 
        return singleReportName;
    
    }
    
    /**
     * Builds the contrast export. Unlike TopN, every QueryResultDto is walked, each of its objects
     * becomes a row, and each row gets the time of the result it came from. The caption and title
     * show a dateFrom - dateTo range.
     */
    public static void convertAnalyzeCompareExportDto(CompAnalyzeRespDto response,
            AnalyzeReportExtendTemplate analyzeExtendTemplate, 
            ExportReportDto exportReportDto) {
        
        /**   设置文件类型  */
        exportReportDto.setFileType(analyzeExtendTemplate.getFileType());
        
        /**   业务系报表列表  */
        List<SingleExportReport> singleReports = new ArrayList<SingleExportReport>();
        
        /**
        * 每页数据
        */
        SingleExportReport singleReport = new SingleExportReport();
        
        /**
         *  报表名称 
         */
        singleReport.setSingleReportName(getCompareReportTitle(analyzeExtendTemplate));
        
        // Images are looked up per indicator: for each column definition carrying an "i_id", the
        // image stored under that id in imgMap is attached if non-empty; columns without i_id are
        // skipped.
        Map<String, String> imgMap =  analyzeExtendTemplate.getImgmap();
        if(null != imgMap && !imgMap.isEmpty()) {
            // The image loop walks getNameMap in its current order, before sortNameMap below
            // reorders it in this call, so image order follows that list as it stands.
            List<Map<String, String>> nameMaps = analyzeExtendTemplate.getNameMap();
            for (Map<String, String> nameMap :nameMaps) {
                String i_id = nameMap.get("i_id");
                if (i_id == null) {
                    continue;
                }
                String imgStr = imgMap.get(i_id);
                if (imgStr != null && !imgStr.isEmpty()) {
                    singleReport.addImage(ExportReportFileUtils.getBufferedImage(imgStr));
                }
            }    
        }
        
        List<Map<String, String>> nameMap = sortNameMap(analyzeExtendTemplate);
        
        String tableTopTip = getI18nValue("com.utraffic.report.anlayse.collectPeriod");
        tableTopTip = tableTopTip + analyzeExtendTemplate.getPeriodLable();
        tableTopTip = tableTopTip + " " + getI18nValue("com.utraffic.report.anlayse.collectTime") ;
        // Start and end dates are joined with " - " to show the queried range.
        tableTopTip = tableTopTip +  ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateFrom());
        tableTopTip = tableTopTip +  " - ";
        tableTopTip = tableTopTip +  ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateTo());
       
        singleReport.addExtParam("tableTopTipKey", tableTopTip);

        List<ExportReportCell> header = new ArrayList<ExportReportCell>(nameMap.size());
        for (Map<String, String> colItem : nameMap) {
            ExportReportCell cell = new ExportReportCell();
            cell.setValue(colItem.get("name"));
            cell.setType("STRING");
            header.add(cell);
        }
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.time")));
        singleReport.addDatas(header);
        
        List<QueryResultDto> result = response.getResult();
        
        if (result != null && !result.isEmpty()) {
            Map<String, String> unitMap = getIndicatorUnitMap(analyzeExtendTemplate.getQueryCondition()
                    .getIcondition());
            // Results are emitted in response order; an entry with a null or empty object list
            // produces no rows.
            for (QueryResultDto resultDto : result) {
                List<ObjectInfo> objInfoList = resultDto.getData();
                if (objInfoList != null && !objInfoList.isEmpty()) {
                    for (ObjectInfo objInfo : objInfoList) {
                        List<ExportReportCell> rowData = new ArrayList<ExportReportCell>(nameMap.size());

                        for (Map<String, String> colItem : nameMap) {
                            if (isDataTimeUnit(unitMap.get(colItem.get("i_id")))) {
                                rowData.add(getTimeInfoCell(objInfo, colItem));
                            } else {
                                rowData.add(getExportCell(objInfo, colItem));
                            }
                        }
                        
                        rowData.add(getTimeCell(resultDto));
                        singleReport.addDatas(rowData);
                    }
                }
            }
        }
        
        singleReports.add(singleReport);
        exportReportDto.setSingleExportReports(singleReports);
    }
    
    /**
     * Title is name, localized contrast label, period text, start date and end date joined by
     * underscores.
     */
    private static String getCompareReportTitle(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String singleReportName = analyzeExtendTemplate.getName();
        singleReportName = singleReportName + "_" + getI18nValue("com.utraffic.report.contrastAnalysis");
        singleReportName = singleReportName + "_" + analyzeExtendTemplate.getPeriodLable();
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom()) ;
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getDateTo());
        return singleReportName;
    
    }
    
    /**
     * Builds the same-period comparison export. Header cells are the property (p_id) columns
     * followed by six fixed columns: indicator name, current time, current value, previous time,
     * previous value and ratio. Only the first indicator condition of the query is used, so the
     * indicator condition list must be non-empty.
     */
    public static void convertAnalyzeSameCompExportDto(SameCompareRespDto response,
            AnalyzeReportExtendTemplate analyzeExtendTemplate, 
            ExportReportDto exportReportDto) {
        
        /**   设置文件类型  */
        exportReportDto.setFileType(analyzeExtendTemplate.getFileType());
        
        /**   业务系报表列表  */
        List<SingleExportReport> singleReports = new ArrayList<SingleExportReport>();
        
        /**
        * 每页数据
        */
        SingleExportReport singleReport = new SingleExportReport();
        
        /**
         *  报表名称 
         */
        singleReport.setSingleReportName(getSameCompReportTitle(analyzeExtendTemplate));
        
        String defaultImg = analyzeExtendTemplate.getImgStrByKey("defaultImg");
      
        if (defaultImg != null && !defaultImg.isEmpty()) {
            singleReport.addImage(ExportReportFileUtils.getBufferedImage(defaultImg));
        }
        
        List<Map<String, String>> nameMap = sortNameMap(analyzeExtendTemplate);
        // Unlike the TopN and contrast captions, this one formats the current-period range with
        // the title pattern rather than ExportReportFileUtils.formatDate.
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String tableTopTip = getI18nValue("com.utraffic.report.anlayse.collectPeriod");
        
        tableTopTip = tableTopTip + analyzeExtendTemplate.getPeriodLable();
        tableTopTip = tableTopTip + " " + getI18nValue("com.utraffic.report.anlayse.collectTime") ;
        tableTopTip = tableTopTip + format.format(analyzeExtendTemplate.getQueryCondition().getCurDateFrom());
        tableTopTip = tableTopTip + " - ";
        tableTopTip = tableTopTip + format.format(analyzeExtendTemplate.getQueryCondition().getCurDateTo());
       
        singleReport.addExtParam("tableTopTipKey", tableTopTip);
        
        List<ExportReportCell> header = new ArrayList<ExportReportCell>();
        
        for (Map<String, String> colItem : nameMap) {
            
            // Only property columns go into the header here; indicator and o_id columns are left
            // out because the indicator gets its own fixed column.
            String p_id = colItem.get("p_id");
            if (p_id != null) {
                header.add(new ExportReportCell(colItem.get("name")));
            }
        }
       
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.indicator")));
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.curTime")));
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.curValue")));
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.perTime")));
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.perValue")));
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.sameRadio")));
        singleReport.addDatas(header);
        
        // indicatorID selects both the name cell and the threshold colour for every row, so only
        // the first indicator condition is exported.
        String indicatorID = analyzeExtendTemplate.getQueryCondition().getIcondition().get(0).getId();
        List<CompareDto> result = response.getResult();
        // format1 uses the time-column pattern, which includes the zone offset, for both the
        // current and previous timestamps.
        SimpleDateFormat format1 = new SimpleDateFormat(timeColDateFormat);
        for (CompareDto compareDto : result) {
            
            // A comparison with neither a current nor a previous object is dropped; if only one
            // side exists, the row is still written.
            if (compareDto.getCurObjecjInfo() == null 
                    && compareDto.getPreObjecjInfo() == null) {
                continue;
            }
            
            List<ExportReportCell> rowData = new ArrayList<ExportReportCell>();
            
            // Property cells come from the current object and fall back to the previous object
            // when there is no current one, so a row whose current side is missing still shows its
            // object's properties.
            for(Map<String, String> colItem : nameMap) {
                String p_id = colItem.get("p_id");
                if (p_id != null) {
                    if (compareDto.getCurObjecjInfo() != null) {
                        rowData.add(getExportCell(compareDto.getCurObjecjInfo(), colItem));
                    } else if (compareDto.getPreObjecjInfo() != null) {
                        rowData.add(getExportCell(compareDto.getPreObjecjInfo(), colItem));
                    }
                }
                
            }
            
            // Adds one cell for each column definition whose i_id equals indicatorID, normally
            // just one; if none matches, the row has no cell under the indicator heading and the
            // later cells shift left.
            for (Map<String, String> colItem : nameMap) {
                String i_id = colItem.get("i_id");
                if (i_id != null && i_id.equals(indicatorID)) {
                    rowData.add(new ExportReportCell(colItem.get("name")));
                }
            }
            
            //当前时间
            rowData.add(new ExportReportCell(format1.format(new Date(compareDto.getCurTime()))));
            //当前时间点的指标数据
            if (compareDto.getCurIndValue() == null) {
                // A missing current value is shown as "--" and gets no colour.
                rowData.add(new ExportReportCell("--"));
            } else if (isDataTimeUnit(analyzeExtendTemplate.getQueryCondition()
                    .getIcondition().get(0).getDataunit())) {
                // For timestamp-unit indicators the numeric value is read as epoch milliseconds
                // and formatted like the time columns, with no threshold colour.
                SimpleDateFormat format2 = new SimpleDateFormat(timeColDateFormat);
                ExportReportCell cell = new ExportReportCell(
                        format2.format(new Date(compareDto.getCurIndValue().longValue())));
                rowData.add(cell);
            } else {
                ExportReportCell cell = new ExportReportCell(
                        compareDto.getCurIndValue());
                rowData.add(cell);
                // Numeric values are coloured from the current object's threshold status for this
                // indicator; setCellColor does nothing when that object is null.
                setCellColor(cell, compareDto.getCurObjecjInfo(), indicatorID);
            }
            //同比对象的时间
            rowData.add(new ExportReportCell(format1.format(new Date(compareDto.getPreTime()))));
            
            // The previous-period value follows the same three cases as the current value, but its
            // colour comes from the previous object's threshold status.
            if(compareDto.getPreIndValue() == null) {
                rowData.add(new ExportReportCell("--"));
            } else if(isDataTimeUnit(analyzeExtendTemplate.getQueryCondition()
                    .getIcondition().get(0).getDataunit())) {
                SimpleDateFormat format2 = new SimpleDateFormat(timeColDateFormat);
                ExportReportCell cell = new ExportReportCell(
                        format2.format(new Date(compareDto.getPreIndValue().longValue())));
                rowData.add(cell);
            } else {
                ExportReportCell cell = new ExportReportCell(
                        compareDto.getPreIndValue());
                rowData.add(cell);
                setCellColor(cell, compareDto.getPreObjecjInfo(), indicatorID);
            }
            
            // The ratio is written as the dto supplies it, with no formatting or null substitution
            // here.
            rowData.add(new ExportReportCell(compareDto.getRadio()));
            
            singleReport.addDatas(rowData);
            
        }
        
        singleReports.add(singleReport);
        exportReportDto.setSingleExportReports(singleReports);
    }
    
    /**
     * Colours a value cell by threshold status: Critical red, Major RGB(255,100,0), Minor orange,
     * Warning blue. A null object, a missing status map or entry, or any other status string
     * leaves the cell uncoloured. getExportCell applies the same mapping inline.
     */
    private static void setCellColor(ExportReportCell cell, ObjectInfo objInfo, String indicatorID){
        if (null == objInfo) {
          return ;
        }
        Object thresStatus = objInfo.getThresStatus() != null ? objInfo.getThresStatus().get(indicatorID) : null;
        if (null != thresStatus) {
            if("Critical".equals(thresStatus.toString())) {
                cell.addExtProperty("COLOR", Color.RED);
            } else if("Major".equals(thresStatus.toString())) {
                cell.addExtProperty("COLOR", new Color(255, 100, 0));
            } else if("Minor".equals(thresStatus.toString())) {
                cell.addExtProperty("COLOR", Color.ORANGE);
            } else if("Warning".equals(thresStatus.toString())) {
                cell.addExtProperty("COLOR", Color.BLUE);
            }
        }
    }
    
    /**
     * Title is name, localized same-compare label, period text, and the current period's start and
     * end dates joined by underscores.
     */
    private static String getSameCompReportTitle(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String singleReportName = analyzeExtendTemplate.getName();
        singleReportName = singleReportName + "_" + getI18nValue("com.utraffic.report.indiSameCompare");
        singleReportName = singleReportName + "_" + analyzeExtendTemplate.getPeriodLable();
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getCurDateFrom()) ;
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getCurDateTo());
        return singleReportName;
    
    }
    
    /**
     * Builds the ring comparison export. Header: property columns, then the indicator's column
     * name, the localized ring ratio label and time. Rows follow that order: property cells,
     * current value, ratio, current time. Only the first indicator condition's id and unit are
     * used, so the list must be non-empty.
     */
    public static void convertAnalyzeRingCompExportDto(RingCompareRespDto response,
            AnalyzeReportExtendTemplate analyzeExtendTemplate, 
            ExportReportDto exportReportDto) {
        
        /**   设置文件类型  */
        exportReportDto.setFileType(analyzeExtendTemplate.getFileType());
        
        /**   业务系报表列表  */
        List<SingleExportReport> singleReports = new ArrayList<SingleExportReport>();
        
        /**
        * 每页数据
        */
        SingleExportReport singleReport = new SingleExportReport();
        
        /**
         *  报表名称 
         */
        singleReport.setSingleReportName(getRingCompReportTitle(analyzeExtendTemplate));
        
        String defaultImg = analyzeExtendTemplate.getImgStrByKey("defaultImg");
      
        if(defaultImg != null && !defaultImg.isEmpty()) {
            singleReport.addImage(ExportReportFileUtils.getBufferedImage(defaultImg));
        }
        
        List<Map<String, String>> nameMap = sortNameMap(analyzeExtendTemplate);
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String tableTopTip = getI18nValue("com.utraffic.report.anlayse.collectPeriod");
        tableTopTip = tableTopTip + analyzeExtendTemplate.getPeriodLable();
        tableTopTip = tableTopTip + " " + getI18nValue("com.utraffic.report.anlayse.collectTime") ;
        // The caption range uses dateFrom and dateTo with the title pattern.
        tableTopTip = tableTopTip + format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom());
        tableTopTip = tableTopTip + " - ";
        tableTopTip = tableTopTip + format.format(analyzeExtendTemplate.getQueryCondition().getDateTo());
       
        singleReport.addExtParam("tableTopTipKey", tableTopTip);
        String indicatorID = analyzeExtendTemplate.getQueryCondition()
                .getIcondition().get(0).getId();
        List<ExportReportCell> header = new ArrayList<ExportReportCell>();
        
        // indicatorMap ends up holding the last column definition that carries an i_id; if none
        // does, the indicator heading is an empty string.
        Map <String, String> indicatorMap = null;
        for (Map<String, String> colItem : nameMap) {
            
            String p_id = colItem.get("p_id");
            if (p_id != null) {
                header.add(new ExportReportCell(colItem.get("name")));
            }
            
            String i_id = colItem.get("i_id");
            
            if(i_id != null) {
                indicatorMap = colItem;
            }
        }
        
        header.add(new ExportReportCell(indicatorMap == null ? "" : indicatorMap.get("name")));
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.ringRadio")));
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.time")));
        singleReport.addDatas(header);
        
        SimpleDateFormat format1 = new SimpleDateFormat(timeColDateFormat);
        List<CompareDto> result = response.getResult();
        for (CompareDto compareDto : result) {
            
            // A comparison is skipped only when it has neither a current object nor a ratio; with
            // a ratio but no current object, property cells become "--" through getExportCell and
            // no colour is set.
            if (compareDto.getCurObjecjInfo() == null
                    && compareDto.getRadio() == null) {
                continue;
            }
            
            List<ExportReportCell> rowData = new ArrayList<ExportReportCell>();
            
            for (Map<String, String> colItem : nameMap) {
                String p_id = colItem.get("p_id");
                if (p_id != null) {
                    // Unlike the same-period export, there is no fallback to the previous object;
                    // ring rows show only the current side.
                    rowData.add(getExportCell(compareDto.getCurObjecjInfo(), colItem));
                }
            }
            
            if(compareDto.getCurIndValue() == null) {
                rowData.add(new ExportReportCell("--"));
            } else if(isDataTimeUnit(analyzeExtendTemplate.getQueryCondition()
                    .getIcondition().get(0).getDataunit())) {
                SimpleDateFormat format2 = new SimpleDateFormat(timeColDateFormat);
                ExportReportCell cell = new ExportReportCell(
                        format2.format(new Date(compareDto.getCurIndValue().longValue())));
                rowData.add(cell);
            } else {
                ExportReportCell cell = new ExportReportCell(
                        compareDto.getCurIndValue());
                rowData.add(cell);
                setCellColor(cell, compareDto.getCurObjecjInfo(), indicatorID);
            }
            // Ratio and then current time are appended last, matching the last two header cells.
            rowData.add(new ExportReportCell(compareDto.getRadio()));
            rowData.add(new ExportReportCell(format1.format(new Date(compareDto.getCurTime()))));
            singleReport.addDatas(rowData);
        }
        
        singleReports.add(singleReport);
        exportReportDto.setSingleExportReports(singleReports);
    }
    
    /**
     * Exact, case-sensitive match on the unit string; null or any other unit means the value is
     * treated as a plain number.
     */
    private static boolean isDataTimeUnit(String unit) {
        return "DateTimeNew::date".equals(unit);
    }
    
    /**
     * Title is name, localized ring-compare label, period text, start date and end date joined by
     * underscores.
     */
    private static String getRingCompReportTitle(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        
        String singleReportName = analyzeExtendTemplate.getName();
        singleReportName = singleReportName + "_" + getI18nValue("com.utraffic.report.indiRingCompare");
        singleReportName = singleReportName + "_" + analyzeExtendTemplate.getPeriodLable();
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom()) ;
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getDateTo());
        return singleReportName;
    }
    
    /**
     * Builds the indicator comparison export: one row per QueryResultDto, filled from the first
     * object of that result only. A result with no objects still produces a row, holding just its
     * time cell, so that row is shorter than the header.
     */
    public static void convertAnalyzeIndiCompExportDto(IndicatorCompRespDto response,
            AnalyzeReportExtendTemplate analyzeExtendTemplate, 
            ExportReportDto exportReportDto) {
        
        /**   设置文件类型  */
        exportReportDto.setFileType(analyzeExtendTemplate.getFileType());
        
        /**   业务系报表列表  */
        List<SingleExportReport> singleReports = new ArrayList<SingleExportReport>();
        
        /**
        * 每页数据
        */
        SingleExportReport singleReport = new SingleExportReport();
        
        /**
         *  报表名称 
         */
        singleReport.setSingleReportName(getIndiCompReportTitle(analyzeExtendTemplate));
        
        String defaultImg = analyzeExtendTemplate.getImgStrByKey("defaultImg");
      
        if(defaultImg != null && !defaultImg.isEmpty()) {
            singleReport.addImage(ExportReportFileUtils.getBufferedImage(defaultImg));
        }
        
        List<Map<String, String>> nameMap = sortNameMap(analyzeExtendTemplate);
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String tableTopTip = getI18nValue("com.utraffic.report.anlayse.collectPeriod");
        tableTopTip = tableTopTip + analyzeExtendTemplate.getPeriodLable();
        tableTopTip = tableTopTip + " " + getI18nValue("com.utraffic.report.anlayse.collectTime") ;
        tableTopTip = tableTopTip + format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom());
        tableTopTip = tableTopTip + " - ";
        tableTopTip = tableTopTip + format.format(analyzeExtendTemplate.getQueryCondition().getDateTo());
       
        singleReport.addExtParam("tableTopTipKey", tableTopTip);
        
        List<ExportReportCell> header = new ArrayList<ExportReportCell>(nameMap.size());
        for (Map<String, String> colItem : nameMap) {
            ExportReportCell cell = new ExportReportCell();
            cell.setValue(colItem.get("name"));
            cell.setType("STRING");
            header.add(cell);
        }
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.time")));
        singleReport.addDatas(header);
        
        List<QueryResultDto> result = response.getResult();
        
        if (result != null && !result.isEmpty()) {
         
            Map<String, String> unitMap = getIndicatorUnitMap(analyzeExtendTemplate.getQueryCondition().getIcondition());
            
            for(QueryResultDto resultDto : result) {
                
                List<ExportReportCell> rowData = new ArrayList<ExportReportCell>();
                
                List<ObjectInfo> objList = resultDto.getData();
                // Any objects after the first in a result are ignored.
                ObjectInfo objInfo = (objList != null && !objList.isEmpty()) ? objList.get(0) : null;
                
                if (objInfo != null) {
                    for(Map<String, String> colItem : nameMap) {
                        if (isDataTimeUnit(unitMap.get(colItem.get("i_id")))) {
                            rowData.add(getTimeInfoCell(objInfo, colItem));
                        } else {
                            rowData.add(getExportCell(objInfo, colItem));
                        }
                      
                    }
                }
               
                // The time cell is added whether or not an object was found, so every result
                // contributes exactly one row.
                rowData.add(getTimeCell(resultDto));
                singleReport.addDatas(rowData);   
            }
            
        }
        
        singleReports.add(singleReport);
        exportReportDto.setSingleExportReports(singleReports);
    }
    
    /**
     * Builds a date cell for a timestamp-unit indicator. Missing object, indicators or column
     * definition yields an empty cell with no type or value. Only Double and Integer values are
     * accepted and truncated to long epoch milliseconds; for example a Double of 1.5E12 becomes
     * 1500000000000 before formatting. Any other type, such as a String "--", gives a "--" cell.
     */
    private static ExportReportCell getTimeInfoCell(ObjectInfo objInfo,  Map<String, String> colItem){
        ExportReportCell cell = new ExportReportCell();
        if (null == objInfo
                || null == objInfo.getIndicators()
                || objInfo.getIndicators().isEmpty()
                || null == colItem
                || colItem.isEmpty()) {
            return cell;
        }
        
        Object objIndicator = objInfo.getIndicators().get(colItem.get("i_id"));
        Long indicator = (objIndicator instanceof Double || objIndicator instanceof Integer) 
                ? ((Number)objIndicator).longValue() : null;
        cell.setType("STRING");
        
        if(null != indicator) {
            SimpleDateFormat format1 = new SimpleDateFormat(timeColDateFormat);
            cell.setValue(format1.format(new Date(indicator.longValue())));
        } else {
            cell.setValue("--"); 
        }
        return cell;
     }

     /**
     * 获取指标单位映射。
     * 
     * @param icondition 指标数组
     * @return 指标单位映射
     */
    private static Map<String, String> getIndicatorUnitMap(List<XCondition> icondition) {
         // Always returns a new modifiable map, empty for a null or empty condition list.
         Map<String, String> unitMap = new HashMap<String, String>();
         int size = 0;
         if (null == icondition || icondition.isEmpty()) {
             return unitMap;
         }

         size = icondition.size();
         for (int i = 0; i < size; i++) {
             // If two conditions share an id, the later one's unit overwrites the earlier one.
             unitMap.put(icondition.get(i).getId(), icondition.get(i).getDataunit());
         }

         return unitMap;
     }
    
    
    /**
     * Title is name, localized indicator-compare label, period text, start date and end date
     * joined by underscores.
     */
    private static String getIndiCompReportTitle(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String singleReportName = analyzeExtendTemplate.getName();
        singleReportName = singleReportName + "_" + getI18nValue("com.utraffic.report.indicatorCompare");
        singleReportName = singleReportName + "_" + analyzeExtendTemplate.getPeriodLable();
        singleReportName = singleReportName + "_" +format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom()); 
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getDateTo());
        return singleReportName;
    
    }
    
    /**
     * Builds the group analysis export, with the same shape as the TopN export: only the first
     * result's objects become rows, each row ends with that result's time, and the caption shows
     * only the start date, formatted here with the title pattern.
     */
    public static void convertAnalyzeGroupExportDto(GroupAnalyzeRespDto response,
            AnalyzeReportExtendTemplate analyzeExtendTemplate, 
            ExportReportDto exportReportDto) {
        
        /**   设置文件类型  */
        exportReportDto.setFileType(analyzeExtendTemplate.getFileType());
        
        /**   业务系报表列表  */
        List<SingleExportReport> singleReports = new ArrayList<SingleExportReport>();
        
        /**
        * 每页数据
        */
        SingleExportReport singleReport = new SingleExportReport();
        
        /**
         *  报表名称 
         */
        singleReport.setSingleReportName(getGroupReportTitle(analyzeExtendTemplate));
        
        String defaultImg = analyzeExtendTemplate.getImgStrByKey("defaultImg");
      
        if(defaultImg != null && !defaultImg.isEmpty()) {
            singleReport.addImage(ExportReportFileUtils.getBufferedImage(defaultImg));
        }
        
        List<Map<String, String>> nameMap = sortNameMap(analyzeExtendTemplate);
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String tableTopTip = getI18nValue("com.utraffic.report.anlayse.collectPeriod");
        tableTopTip = tableTopTip + analyzeExtendTemplate.getPeriodLable();
        tableTopTip = tableTopTip + " " + getI18nValue("com.utraffic.report.anlayse.collectTime") ;
        tableTopTip = tableTopTip + format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom());
        singleReport.addExtParam("tableTopTipKey", tableTopTip);
        
        List<ExportReportCell> header = new ArrayList<ExportReportCell>(nameMap.size());
        for (Map<String, String> colItem : nameMap) {
            ExportReportCell cell = new ExportReportCell();
            cell.setValue(colItem.get("name"));
            cell.setType("STRING");
            header.add(cell);
        }
        header.add(new ExportReportCell(getI18nValue("com.utraffic.report.anlayse.time")));
        singleReport.addDatas(header);
        
        List<QueryResultDto> result = response.getResult();
        
        if(result != null && !result.isEmpty()) {
         
            Map<String, String> unitMap = getIndicatorUnitMap(analyzeExtendTemplate.getQueryCondition().getIcondition());
        
            // Later results in the response are ignored, as in the TopN export.
            QueryResultDto resultDto = result.get(0);
            List<ObjectInfo> objList = resultDto.getData();
            
            if (objList != null && !objList.isEmpty()) {
                for (ObjectInfo objInfo : objList) {
                    List<ExportReportCell> rowData = new ArrayList<ExportReportCell>(nameMap.size());
                    for (Map<String, String> colItem : nameMap) {
                        if (isDataTimeUnit(unitMap.get(colItem.get("i_id")))) {
                            rowData.add(getTimeInfoCell(objInfo, colItem));
                        } else {
                            rowData.add(getExportCell(objInfo, colItem));
                        }
                    }
                    
                    rowData.add(getTimeCell(resultDto));
                    singleReport.addDatas(rowData);
                }
            }
        }
        
        singleReports.add(singleReport);
        exportReportDto.setSingleExportReports(singleReports);
    }
    
    /**
     * Title is name, localized group-analysis label, period text and start date joined by
     * underscores, without an end date.
     */
    private static String getGroupReportTitle(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        
        SimpleDateFormat format = new SimpleDateFormat(titleDateFormat);
        String singleReportName = analyzeExtendTemplate.getName();
        singleReportName = singleReportName + "_" + getI18nValue("com.utraffic.report.groupAnlayse");
        singleReportName = singleReportName + "_" + analyzeExtendTemplate.getPeriodLable();
        singleReportName = singleReportName + "_" + format.format(analyzeExtendTemplate.getQueryCondition().getDateFrom()); 
        return singleReportName;
    
    }
    
    /**
     * Writes one MINOR-level operation log entry for an export. All texts are localized with the
     * system locale, and the analysis label is passed as both of the first two text arguments. The
     * detail is the report-name label, with ":" and the file name appended when a name is given.
     * The flag selects a SUCCESSFUL or FAILURE result.
     */
    public static void addExportOperationLog(HttpServletRequest httpServletRequest, String filename, boolean isSuccessed) {
        Locale loc = SysEnvironment.getLocale();
        String targetObj = ResourceUtil.getMessage("com.utraffic.report.anlayse", loc);
        
        String operation = ResourceUtil.getMessage("com.utraffic.report.export", loc);
        String detail =  ResourceUtil.getMessage("com.utraffic.report.name", loc);
        detail =  filename == null ? detail : detail + ":" + filename;
        OperationLogUtils.writeLogString(httpServletRequest, LogLevel.MINOR, targetObj, targetObj, operation, detail,
                isSuccessed ? LogResult.SUCCESSFUL : LogResult.FAILURE);
    }
    
    /**
     * Reads the bundle for the current system locale on each call; ResourceBundle caches loaded
     * bundles, and getString throws MissingResourceException when a key is absent, so every key
     * used in this class must exist in the bundle.
     */
    public static String getI18nValue(String key) {
        ResourceBundle rb = ResourceBundle.getBundle("com.ralledor.framework.report.i18n/cbb_report", SysEnvironment.getLocale());
        return rb.getString(key); 
    }
    
    
    /**
     * Picks the cell kind from the first key the column definition carries, checked in the order
     * p_id, i_id, o_id; a definition with none of them yields null, which callers add to the row
     * unchanged. A null object gives a "--" cell for any column.
     */
    private static ExportReportCell getExportCell(ObjectInfo objInfo, Map<String, String> colItem) {
        if (objInfo == null) {
            return new ExportReportCell("--");
        }
        
        // Grouping is turned off so large numbers have no thousands separators; the default-locale
        // instance also rounds to at most three fraction digits, so "12345.67891" becomes
        // "12345.679".
        NumberFormat nf =  NumberFormat.getInstance();  
        nf.setGroupingUsed(false);
        
        String p_id = colItem.get("p_id");
        if (p_id != null) {
            Object objProperty = objInfo.getProperties().get(p_id);
            // Null, blank or the literal text "null" all become "--", so an absent property never
            // shows as empty or as the word null.
            String property = (objProperty != null && !"".equals(objProperty.toString().trim()) 
                    && !"null".equals(objProperty.toString().trim())) == true ? objProperty.toString() : "--";
            ExportReportCell cell = new ExportReportCell();
            cell.setType("STRING");

            // Numeric properties are reformatted through nf but the cell stays of type STRING, so
            // the exported value is text.
            if (ExportReportFileUtils.isNumeric(property)) {
                cell.setValue(nf.format(Double.parseDouble(property)));
            } else {
                cell.setValue(property);
            }

            return cell;

        }
        
        String i_id = colItem.get("i_id");
        if(i_id != null) {
            // The string "--" is treated as a missing value; any other non-null value is cast to
            // Double, so indicator values reaching this branch are expected to be Doubles.
            Object objIndicator = objInfo.getIndicators().get(i_id);
            Double indicator = (objIndicator != null && !"--".equals(objIndicator.toString())) ? (Double)objIndicator : null;
            ExportReportCell cell = new ExportReportCell();
            if(null == indicator) {
                cell.setType("STRING");
                cell.setValue("--");
            } else {
                // Present values become NUMBER cells with a PRECISION of 2 for the file writer;
                // missing values become a "--" STRING cell.
                cell.setType("NUMBER");
                cell.setValue(indicator);
                cell.addExtProperty("PRECISION", 2);
            }
            // Threshold colouring applies to both the number and the "--" cell, using the same
            // status-to-colour mapping as setCellColor.
            Object thresStatus = objInfo.getThresStatus() != null ? objInfo.getThresStatus().get(i_id) : null;
            if (thresStatus != null) {  
                if(thresStatus.toString().equals("Critical")) {
                    cell.addExtProperty("COLOR", Color.RED);
                } else if(thresStatus.toString().equals("Major")) {
                    cell.addExtProperty("COLOR", new Color(255, 100, 0));
                } else if(thresStatus.toString().equals("Minor")) {
                    cell.addExtProperty("COLOR", Color.ORANGE);
                } else if(thresStatus.toString().equals("Warning")) {
                    cell.addExtProperty("COLOR", Color.BLUE);
                }
            }
            return cell;
            
        }
        
        String o_id = colItem.get("o_id");
        if (o_id != null) {
            // For o_id columns only null or blank values become "--"; a numeric string is parsed
            // into a NUMBER cell, unlike p_id columns, which stay STRING.
            Object objProperty = objInfo.getProperties().get(o_id);
            String property = (objProperty != null && !"".equals(objProperty.toString().trim())) 
                    ? objProperty.toString() : "--";
            ExportReportCell cell = new ExportReportCell();      
            if (ExportReportFileUtils.isNumeric(property)) {
                cell.setType("NUMBER");
                cell.setValue(Double.parseDouble(property));
            } else {
                cell.setType("STRING");
                cell.setValue(property);
            }
            return cell;
        }
        
        // Reached only when the column definition has none of the three id keys.
        return null;
    }
    
    /**
     * Formats the result's time as epoch milliseconds with the time-column pattern, which includes
     * the zone offset.
     */
    private static ExportReportCell getTimeCell(QueryResultDto resultDto) {
        SimpleDateFormat format = new SimpleDateFormat(timeColDateFormat);
        Long time = resultDto.getTime();
        return new ExportReportCell(format.format(new Date(time)));
    }
    
    /**
     * Sorts the template's own column list in place and returns that same list, so the new order
     * is also visible to later readers of getNameMap. Every entry needs an "index" value that
     * parses as an int.
     */
    private static List<Map<String, String>> sortNameMap(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        List<Map<String, String>> nameMap = analyzeExtendTemplate.getNameMap();
        
        Collections.sort(nameMap, new Comparator<Map<String, String>>(){

            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                int index1 = Integer.parseInt(o1.get("index"));
                int index2 = Integer.parseInt(o2.get("index"));
                // Gives ascending order by index; for example indexes "2", "0", "1" come out as 0,
                // 1, 2, and Collections.sort keeps equal indexes in their existing order.
                return index1 - index2;
            }
            
        });
        
        return nameMap;
    }
}
