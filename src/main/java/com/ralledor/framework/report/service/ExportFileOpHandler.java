/*
 * Shared base for report exporters: it turns a Builder's query results into header names, column
 * ids and per-object value rows, and it holds the colored cell styles used for spreadsheet output.
 * A subclass implements exportFileOut and must call fullupList first. fullupList fills headList
 * and idList from nameMap and sets the flags that addValueList reads. getValueList and
 * getValueThreshold then walk idList for each ObjectInfo, so values line up with headers.
 * translate and getReportDataTime format cell text, and BasicWbStyle copies the styles held by the
 * BasicCellStyle constants into a target workbook.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.util.FileResourceUtil;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.util.TimeFormatUtil;
import com.ralledor.framework.report.util.TimeUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExportFileOpHandler {
    private static final Logger log = LoggerFactory.getLogger(ExportFileOpHandler.class);
    protected static final String CRITICAL = "Critical";
    protected static final String MAJOR = "Major";
    protected static final String MINOR = "Minor";
    protected static final String WARN = "Warning";
    protected static final int MAX_EXTABLE_SIZE = 16;
    // 图高度或宽度绘图限制
    protected static final int MAX_WIDTH = 1024;
    protected static final int MAX_HEIGHT = 256;
    protected static final int OFFSET = 10;
    protected static final String INDICATORS = "indicators";
    protected static final String PROPERTIES = "properties";
    protected static final String OCONDITION = "oCondition";
    // 黄色RGB值：255，220，0
    private static final int RGB_R = 255;
    private static final int RGB_G = 220;
    private static final int RGB_B = 0;
    protected BufferedImage bufferedImage;
    /**
     * Keys become header names and values become column ids in fullupList, index by index.
     */
    protected Map<String, String> nameMap;
    protected List<QueryResultDto> dataList;
    protected String fileName;
    protected Boolean extraTimeLineFlag;
    protected String typePeriod;
    protected String pdfTitle;
    protected List<String> headList = new ArrayList<>();
    protected List<String> idList = new ArrayList<>();
    protected TimeFormatUtil timeUtil;
    protected boolean needAddTimeNPeriod = true;

    /**
     * 标志理论是否添加数据时间
     */
    private boolean hasAddDataTime;

    /**
     * 标志理论是否添加数据周期
     */
    private boolean hasAddDataPeriod;

    protected ExportFileOpHandler(Builder builder) {
        this.bufferedImage = builder.getBufferedImage();
        this.dataList = builder.getDataList();
        this.typePeriod = builder.getTypePeriod();
        this.nameMap = ExportUtil.getNameMap(builder.getAllNameMap());
        this.fileName = builder.getFileName();
        this.extraTimeLineFlag = builder.getExtraTimeLineFlag();
        this.pdfTitle = builder.getPdfTitle();
        // If the format util cannot be obtained, timeUtil stays null and getReportDataTime falls
        // back to a local formatter.
        try {
            this.timeUtil = TimeUtil.getFormatTimeUtil();
        } catch (ServiceException e) {
            log.error("get time format util error");
        }
    }

    public abstract void exportFileOut();

    /**
     * When timeUtil is set, formatting is delegated to formatUTC. Otherwise the epoch milliseconds
     * are formatted with a US-locale pattern in the JVM default time zone; 0 in a UTC zone gives
     * 1970-01-01 00:00:00 +0000.
     */
    protected String getReportDataTime(long time) {
        if (this.timeUtil != null) {
            return this.timeUtil.formatUTC(time);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ", Locale.US);
        String timeStr = Long.toString(time);
        if (!timeStr.isEmpty()) {
            Date startDate = new Date(time);
            return formatter.format(startDate);
        }
        return "--";
    }

    /**
     * Builds one value per idList entry, in order. While needAddTimeNPeriod holds, the time and
     * period ids take the passed strings, or -- when they are empty. Every other entry is an
     * id:flag pair split at the last colon; cpu.usage:indicators gives id cpu.usage and flag
     * indicators.
     */
    protected List<Object> getValueList(ObjectInfo objInfo, String fileType, String dataTime, String dataPeriod) {
        List<Object> values = new ArrayList<>();
        Map<String, Object> indicators = objInfo.getIndicators();
        Map<String, Object> properties = objInfo.getProperties();
        for (String str : this.idList) {
            if ("report.res.time".equals(str) && this.needAddTimeNPeriod) {
                values.add(StringUtils.isNotEmpty(dataTime) ? dataTime : "--");
                continue;

            }
            if ("report.res.period".equals(str) && this.needAddTimeNPeriod) {
                values.add(StringUtils.isNotEmpty(dataPeriod) ? dataPeriod : "--");
                continue;
            }
            // An entry reaching here must contain a colon; without one the id's end index becomes
            // -1 and substring throws.
            String flag = str.substring(str.lastIndexOf(':') + 1);
            String id = str.substring(0, str.length() - flag.length() - 1);
            // indicators and oCondition both read the indicators map, and properties go through
            // ExportUtil with the file type. An unknown flag adds no value, so the row gets
            // shorter.
            if (INDICATORS.equals(flag)) {
                Object idvalue = getIdValue(id, indicators);
                values.add(idvalue);
            } else if (PROPERTIES.equals(flag)) {
                Object idvalue = ExportUtil.getPropertyIdValue(id, properties, fileType);
                values.add(idvalue);
            } else if (OCONDITION.equals(flag)) {
                Object idvalue = getIdValue(id, indicators);
                values.add(idvalue);
            }
        }
        return values;
    }

    /**
     * Walks idList the same way as getValueList, but also appends one thresholdList entry per
     * value so the two lists stay index-aligned. An indicator's status is read from thresStatus by
     * the same id, and every other column gets --. Time and period are handled regardless of
     * needAddTimeNPeriod, and properties get an empty file type.
     */
    protected List<Object> getValueThreshold(ObjectInfo objInfo, List<Object> thresholdList, String dataTime,
                                             String dataPeriod) {
        List<Object> values = new ArrayList<>();
        Map<String, Object> indicators = objInfo.getIndicators();
        Map<String, Object> properties = objInfo.getProperties();
        Map<String, Object> thresholds = objInfo.getThresStatus();
        for (String str : this.idList) {
            if ("report.res.time".equals(str)) {
                values.add(StringUtils.isNotEmpty(dataTime) ? dataTime : "--");
                thresholdList.add("--");
                continue;
            }
            if ("report.res.period".equals(str)) {
                values.add(StringUtils.isNotEmpty(dataPeriod) ? dataPeriod : "--");
                thresholdList.add("--");
                continue;
            }
            String flag = str.substring(str.lastIndexOf(':') + 1);
            String id = str.substring(0, str.length() - flag.length() - 1);
            if (INDICATORS.equals(flag)) {
                Object idvalue = getIdValue(id, indicators);
                values.add(idvalue);

                Object thresholdStatus = getIdValue(id, thresholds);
                thresholdList.add(thresholdStatus);

            } else if (PROPERTIES.equals(flag)) {
                Object idvalue = ExportUtil.getPropertyIdValue(id, properties, "");
                values.add(idvalue);
                thresholdList.add("--");
            } else if (OCONDITION.equals(flag)) {
                Object idvalue = getIdValue(id, indicators);
                values.add(idvalue);
                thresholdList.add("--");
            }
        }
        return values;
    }

    /**
     * Returns -- for a null or empty map, a missing id, a null value, or a value equal to the
     * string "" or "null"; any other value is returned unchanged.
     */
    private Object getIdValue(String id, Map<String, Object> values) {
        if (values != null && !values.isEmpty()) {
            Object value = values.get(id);
            if (value != null && !"".equals(value) && !"null".equals(value)) {
                return value;
            }
        }
        return "--";
    }

    /**
     * Appends time and period only where fullupList did not find them among the nameMap keys,
     * mirroring the extra headers it added, so the result matches the headers only after
     * fullupList has run. A null or empty time or period becomes --, and a null or empty list is
     * left as it is.
     */
    protected void addValueList(List<Object> valueList, String time, String period) {
        String datatime = (time == null || time.isEmpty()) ? "--" : time;
        String dataPeriod = (period == null || period.isEmpty()) ? "--" : period;
        if (valueList != null && !valueList.isEmpty()) {
            if (!this.hasAddDataTime) {
                valueList.add(datatime);
            }
            if (!this.hasAddDataPeriod) {
                valueList.add(dataPeriod);
            }
        }
    }

    /**
     * Prefixes a tab when the NFKC form of the value starts with a character that is neither a
     * word character nor in the CJK range of the pattern, but returns the unnormalized value. For
     * example, =SUM(A1) and -5 gain a tab, full-width ＝1 normalizes to =1 and also gains one, and
     * abc is unchanged. Null, -- and values starting with [ pass through.
     */
    protected String translate(String value) {
        if (value != null && !value.equals("--") && !value.startsWith("[")) {
            Pattern patten = Pattern.compile("^[^\\u4e00-\\u9fa5\\w]+");
            String inputValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
            return patten.matcher(inputValue).find() ? "\t" + value : value;
        }
        return value;
    }

    /**
     * Walks nameMap in its iteration order, appending each key to headList and each value to
     * idList; the time and period keys instead get translated names and set their has-added flags.
     * With extraTimeLineFlag and at least one header, translated time and period headers are then
     * appended for whichever was missing, matching addValueList.
     */
    protected void fullupList() {
        for (Map.Entry<String, String> entry : this.nameMap.entrySet()) {
            if (!"report.res.time".equals(entry.getKey()) && !"report.res.period".equals(
                entry.getKey())) {
                this.headList.add(entry.getKey());
            } else {
                this.headList.add(translateName(entry.getKey()));
                if ("report.res.time".equals(entry.getKey())) {
                    this.hasAddDataTime = true;
                }
                if ("report.res.period".equals(entry.getKey())) {
                    this.hasAddDataPeriod = true;
                }
            }
            this.idList.add(entry.getValue());
        }
        if (this.extraTimeLineFlag && !this.headList.isEmpty()) {
            // 增加数据时间列，增加数据周期列
            if (!this.hasAddDataTime) {
                this.headList.add(this.translateName("report.res.time"));
            }
            if (!this.hasAddDataPeriod) {
                this.headList.add(this.translateName("report.res.period"));
            }
        }
    }

    /**
     * Looks the key up in the report_res_description properties for the OSS language; a missing
     * key yields the text null through String.valueOf.
     */
    private String translateName(String name) {
        String language = DefaultEnvUtil.getOssLang();
        Properties propertis = FileResourceUtil.getAllI18nProperties(
            "report_res_description.properties", language);
        return String.valueOf(propertis.get(name));
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an absent key rather than
     * returning a default.
     */
    protected String getI18nValue(String key) {
        ResourceBundle rb = ResourceBundle.getBundle(
            "com.ralledor.framework.report.i18n/cbb_report", SysEnvironment.getLocale());
        return rb.getString(key);
    }

    /**
     * When the class loads, each constant builds its own streaming and HSSF workbook holding a
     * left-aligned style whose font has the constant's color. These styles serve as templates that
     * BasicWbStyle clones into other workbooks.
     */
    private enum BasicCellStyle {
        CRITICAL(IndexedColors.RED.getIndex()), MAJOR(IndexedColors.LIGHT_ORANGE.getIndex()),
        MINOR(IndexedColors.LIGHT_YELLOW.getIndex()), WARN(IndexedColors.BLUE.getIndex()),
        DEFAULT(IndexedColors.BLACK.getIndex());

        private SXSSFWorkbook swb = new SXSSFWorkbook();
        private HSSFWorkbook hwb = new HSSFWorkbook();
        private CellStyle cellStyle = swb.createCellStyle();
        private HSSFCellStyle hssfCellStyle;

        BasicCellStyle(short colorIndex) {
            cellStyle.setAlignment(HorizontalAlignment.LEFT);
            XSSFFont font = new XSSFFont();
            Font swbFont = swb.createFont();
            if (swbFont instanceof XSSFFont) {
                font = (XSSFFont) swbFont;
            }
            // For the XSSF font, light yellow is replaced by the RGB yellow above; the HSSF font
            // keeps the index, whose palette entry BasicWbStyle overrides.
            if (colorIndex == IndexedColors.LIGHT_YELLOW.getIndex()) {
                font.setColor(new XSSFColor(new Color(RGB_R, RGB_G, RGB_B), new DefaultIndexedColorMap()));
            } else {
                font.setColor(colorIndex);
            }
            cellStyle.setFont(font);

            hssfCellStyle = hwb.createCellStyle();
            hssfCellStyle.setAlignment(HorizontalAlignment.LEFT);
            HSSFFont hFont = hwb.createFont();
            hFont.setColor(colorIndex);
            hssfCellStyle.setFont(hFont);
        }

        public CellStyle getCellStyle() {
            return this.cellStyle;
        }

        public HSSFCellStyle getHssfCellStyle() {
            return this.hssfCellStyle;
        }

        /**
         * dispose removes the streaming workbook's temporary files before both workbooks are
         * closed; these workbooks are shared by every BasicWbStyle.
         */
        public void clearCellStyle() throws IOException {
            this.swb.dispose();
            this.swb.close();
            this.hwb.close();
        }
    }

    static class BasicWbStyle {
        CellStyle defaultStyle;
        CellStyle criticalStyle;
        CellStyle majorStyle;
        CellStyle minorStyle;
        CellStyle warnStyle;

        BasicWbStyle(HSSFWorkbook wb) {
            this.defaultStyle = wb.createCellStyle();
            this.defaultStyle.cloneStyleFrom(BasicCellStyle.DEFAULT.getHssfCellStyle());
            this.criticalStyle = wb.createCellStyle();
            this.criticalStyle.cloneStyleFrom(BasicCellStyle.CRITICAL.getHssfCellStyle());
            this.majorStyle = wb.createCellStyle();
            this.majorStyle.cloneStyleFrom(BasicCellStyle.MAJOR.getHssfCellStyle());
            this.minorStyle = wb.createCellStyle();
            this.minorStyle.cloneStyleFrom(BasicCellStyle.MINOR.getHssfCellStyle());
            this.warnStyle = wb.createCellStyle();
            this.warnStyle.cloneStyleFrom(BasicCellStyle.WARN.getHssfCellStyle());

            HSSFPalette hp = wb.getCustomPalette();
            // Sets the light-yellow palette slot to the same 255, 220, 0 as RGB_R, RGB_G and
            // RGB_B, so minor cells get the same yellow in both formats.
            hp.setColorAtIndex(IndexedColors.LIGHT_YELLOW.getIndex(), (byte) 0xFF, (byte) 0xDC, (byte) 0);
        }

        BasicWbStyle(SXSSFWorkbook wb) {
            this.defaultStyle = wb.createCellStyle();
            this.defaultStyle.cloneStyleFrom(BasicCellStyle.DEFAULT.getCellStyle());
            this.criticalStyle = wb.createCellStyle();
            this.criticalStyle.cloneStyleFrom(BasicCellStyle.CRITICAL.getCellStyle());
            this.majorStyle = wb.createCellStyle();
            this.majorStyle.cloneStyleFrom(BasicCellStyle.MAJOR.getCellStyle());
            this.minorStyle = wb.createCellStyle();
            this.minorStyle.cloneStyleFrom(BasicCellStyle.MINOR.getCellStyle());
            this.warnStyle = wb.createCellStyle();
            this.warnStyle.cloneStyleFrom(BasicCellStyle.WARN.getCellStyle());
        }

        /**
         * Besides dropping this object's references, closes the template workbooks of all five
         * constants, which every BasicWbStyle clones from.
         */
        public void clear() throws IOException {
            this.defaultStyle = null;
            this.criticalStyle = null;
            this.majorStyle = null;
            this.minorStyle = null;
            this.warnStyle = null;
            BasicCellStyle.DEFAULT.clearCellStyle();
            BasicCellStyle.CRITICAL.clearCellStyle();
            BasicCellStyle.MAJOR.clearCellStyle();
            BasicCellStyle.MINOR.clearCellStyle();
            BasicCellStyle.WARN.clearCellStyle();
        }
    }
}
