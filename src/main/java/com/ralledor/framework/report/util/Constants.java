/*
 * Holds shared values for report export: page scaling percentages, the resource properties file
 * and its keys, report type tags, output format extensions, the precision setting key and its
 * special values, query count limits, and image sizing for rendered numbers. All members are
 * static constants and the private constructor stops the class from being instantiated.
 */
package com.ralledor.framework.report.util;

/**
 * 常量类
 *
 */
public final class Constants {
    /**
     * 默认比例
     */
    public static final float DEFALUT_PERCENT = 80;

    /**
     * 纵向A2纸比例
     */
    public static final float A2_PERCENT = 50;

    /**
     * 横向A4纸比例
     */
    public static final float A4_PERCENT = 28.5f;

    /**
     * 导出报表文件名称
     */
    public static final String REPORT_RES_FILE_NAME = "report_res_description.properties";

    /**
     * 导出报表文件报表时间
     */
    public static final String REPORT_RES_TIME_KEY = "report.res.time";

    /**
     * 导出报表文件报表周期
     */
    public static final String REPORT_RES_PERIOD_KEY = "report.res.period";

    /**
     * 用户自定义聚合
     */
    public static final String USERDEFINEAGG = "USERDEFINEAGG";

    /**
     * 通用自定义报表
     */
    public static final String COMMONREPORT = "COMMON";

    /**
     * 用户自定义展示配置
     */
    public static final String USERDEFINE = "USERDEFINE";

    /**
     * 导出报表文件格式 CSV
     */
    public static final String EXPORTREPORTFILETYPECSV = "csv";

    /**
     * 导出报表文件格式 PDF
     */
    public static final String EXPORTREPORTFILETYPEPDF = "pdf";

    /**
     * 导出报表文件格式 xls
     */
    public static final String EXPORTREPORTFILETYPEXLS = "xls";

    /**
     * 导出报表文件格式 xlsx
     */
    public static final String EXPORTREPORTFILETYPEXLSX = "xlsx";

    /**
     * 导出报表类型 XLS_SHEET
     */
    public static final String EXPORTREPORTXLSSHEET = "xls_sheet";

    /**
     * 导出报表类型 XLSX_SHEET
     */
    public static final String EXPORTREPORTXLSXSHEET = "xlsx_sheet";
    /**
     * 导出原数据，不进行精度抹零
     */
    public static final String EXPORT_ORIGIN = "-1";
    /**
     * 导出指标配置文件里是整数
     */
    public static final String EXPORT_INTEGER = "0";

    /**
     * 导出数据精度配置项
     */
    public static final String EXPORT_CONFIG_PRECISION_KEY = "Report_Export_Data_Precision";

    /**
     * No doc comment is given; as a count it is 20,000, fifty times smaller than the one-million
     * limit declared next.
     */
    public static final int MAXEVERYQUERYNUM = 20000;
    public static final int ALLOWEDMAXQUERYNUM = 1000000;//1百万

    /**
     * Kept as a lowercase string so it can be matched against chart type text.
     */
    public static final String CHARTTYPETABLE = "table";
    public static final int PDFMAXQUERYNUM = 100;//个对象，图表个数
    /**
     * Undocumented string tag with the lowercase value sqlcsv.
     */
    public static final String SQLCSV = "sqlcsv";

    /**
     * 开始时间
     */
    public static final String REPORT_RES_STARTTIME_KEY = "report.res.startTime";
    /**
     * 结束时间
     */
    public static final String REPORT_RES_ENDTIME_KEY = "report.res.endTime";
    /**
     * 后台查询到的值最长展示位数，超过展示为科学计数法
     */
    public static final int PICTURE_NUMERIC = 16;
    /**
     * 图片的宽度
     */
    public static final int PICTURE_WIDTH = 1024;
    /**
     * 图片的高度
     */
    public static final int PICTURE_HEIGHT = 256;
    /**
     * 默认的长度
     */
    public static final int PICTURE_DEFAULT = 10;
    /**
     * 科学计数法长度
     */
    public static final int SCIENTIFIC_LENGTH = 11;
    /**
     * 构造器
     */
    private Constants() {
    }
}
