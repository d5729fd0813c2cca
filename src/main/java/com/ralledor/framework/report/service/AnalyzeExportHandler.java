/*
 * Exports one analysis report to a file. A caller injects the data source service, data source
 * name, method type, shared status map and template through the setters. It then calls checkParam
 * to validate the request and initFileName to build the file name and export directory. Finally
 * exportReportData runs the query for the method type, converts the result into an
 * ExportReportDto, writes it and records the status in fileStatus under the file name.
 * exportReportData reads fileName and exportDirPath, which only initFileName sets, so that call
 * must come first; GROUP exports in XLS above 50000 rows are split into several files and zipped.
 */
package com.ralledor.framework.report.service;

import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;
import com.ralledor.framework.report.util.AnalyzeDataExportUtil;
import com.ralledor.framework.report.util.CheckRequestUtil;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.ExportReportUtil;
import com.ralledor.framework.report.util.ZipUtils;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzeExportHandler implements IExportAnalyzeDataHandler {
    /**
     * Method type codes; the methods below compare methodType against literal strings equal to
     * these, so the query, converter, checker and naming scheme all key off the same values.
     */
    public static final String METHODTYPE_TOPN = "TOPN";

    public static final String METHODTYPE_COMPARE = "COMPARE";

    public static final String METHODTYPE_INDI_SAMECOMP = "INDI_SAMECOMP";

    public static final String METHODTYPE_INDI_RINGCOMP = "INDI_RINGCOMP";

    public static final String METHODTYPE_INDI_COMPARE = "INDI_COMPARE";

    public static final String METHODTYPE_GROUP = "GROUP";

    /**
     * Row cap per XLS sheet. An XLS total above it gets a .zip name, and GROUP queries always page
     * in blocks of this size.
     */
    private static final int SHEET_MAX_ROWSIZE = 50000;

    private static final int START_ROW = 0;

    protected static final Logger LOGGER = LoggerFactory.getLogger(AnalyzeExportHandler.class);

    /**
     * The export root is the parent of the var path plus
     * UtrafficReportWebsite/var/puer_data/report, so "/opt/app/var" gives
     * "/opt/app/UtrafficReportWebsite/var/puer_data/report". This is evaluated once per instance,
     * and the var path must contain a separator or substring throws while the object is built.
     */
    private final String BASE_ANALYZE_EXPORT_DIR =
            SysEnvironment.getVarPath().substring(0, SysEnvironment.getVarPath().lastIndexOf(File.separator))
                    + File.separator + "UtrafficReportWebsite" + File.separator + "var"
                    + File.separator + "puer_data" + File.separator + "report";

    private DataSourceService service;

    private String dsName;

    private String methodType;

    /**
     * The caller supplies and reads this map. Keys are final file names; values are
     * ExportReportUtil statuses, or -1 and 1 written directly by the group export.
     */
    private Map<String, Integer> fileStatus;

    private String fileName;

    private String exportDirPath;

    private AnalyzeReportExtendTemplate analyzeExtendTemplate;

    /**
     * The name is joined with underscores from the template name, the localized method label, the
     * period label, the formatted dates and the report time, then given an extension. For example,
     * TOPN with name "flow" and fileType "XLS" gives
     * "flow_<label>_<period>_<dateFrom>_<time>.xls". With an unknown method type the name stays
     * bare and exportDirPath stays null.
     */
    public String initFileName() {
        final String fileType = analyzeExtendTemplate.getFileType();
        fileName = analyzeExtendTemplate.getName();

        if ("TOPN".equals(methodType)) {
            fileName += "_" + AnalyzeDataExportUtil.getI18nValue("com.utraffic.report.topnAnlayse");
            fileName += "_" + analyzeExtendTemplate.getPeriodLable();
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateFrom());
            fileName += "_" + ExportReportFileUtils.getReportNameTime();
            exportDirPath = BASE_ANALYZE_EXPORT_DIR;
        } else if ("COMPARE".equals(methodType)) {
            fileName += "_" + AnalyzeDataExportUtil.getI18nValue("com.utraffic.report.contrastAnalysis");
            fileName += "_" + analyzeExtendTemplate.getPeriodLable();
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateFrom());
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateTo());
            fileName += "_" + ExportReportFileUtils.getReportNameTime();
            exportDirPath = BASE_ANALYZE_EXPORT_DIR;
        } else if ("INDI_SAMECOMP".equals(methodType)) {
            fileName += "_" + AnalyzeDataExportUtil.getI18nValue("com.utraffic.report.indiSameCompare");
            fileName += "_" + analyzeExtendTemplate.getPeriodLable();
            // Same-period comparison names the file after the current range
            // (curDateFrom/curDateTo), unlike the other types, which use dateFrom/dateTo.
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getCurDateFrom());
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getCurDateTo());
            fileName += "_" + ExportReportFileUtils.getReportNameTime();
            exportDirPath = BASE_ANALYZE_EXPORT_DIR;
        } else if ("INDI_RINGCOMP".equals(methodType)) {
            fileName += "_" + AnalyzeDataExportUtil.getI18nValue("com.utraffic.report.indiRingCompare");
            fileName += "_" + analyzeExtendTemplate.getPeriodLable();
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateFrom());
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateTo());
            fileName += "_" + ExportReportFileUtils.getReportNameTime();
            exportDirPath = BASE_ANALYZE_EXPORT_DIR;
        } else if ("INDI_COMPARE".equals(methodType)) {
            fileName += "_" + AnalyzeDataExportUtil.getI18nValue("com.utraffic.report.indicatorCompare");
            fileName += "_" + analyzeExtendTemplate.getPeriodLable();
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateFrom());
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateTo());
            fileName += "_" + ExportReportFileUtils.getReportNameTime();
            exportDirPath = BASE_ANALYZE_EXPORT_DIR;
        } else if ("GROUP".equals(methodType)) {
            fileName += "_" + AnalyzeDataExportUtil.getI18nValue("com.utraffic.report.groupAnlayse");
            fileName += "_" + analyzeExtendTemplate.getPeriodLable();
            fileName += "_" + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition().getDateFrom());
            fileName += "_" + ExportReportFileUtils.getReportNameTime();
            exportDirPath = BASE_ANALYZE_EXPORT_DIR;
        }

        // XLS格式且数据量超过50000时使用ZIP压缩
        if (("XLS").equals(analyzeExtendTemplate.getFileType()) && analyzeExtendTemplate.getTotal() > SHEET_MAX_ROWSIZE) {
            fileName += ".zip";
        } else {
            // Locale.US keeps the lowercasing independent of the default locale, so "XLSX" always
            // becomes "xlsx".
            fileName += "." + fileType.toLowerCase(Locale.US);
        }
        return fileName;
    }

    @Override
    public void exportReportData() {
        // The five non-group types each do one query, one conversion and one write into
        // exportDirPath/fileName. An unknown type writes nothing and records no status.
        if (("TOPN").equals(methodType)) {
            TopNAnalyzeRespDto result = service.queryAnalyzeTopN(dsName, analyzeExtendTemplate.getQueryCondition());
            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(exportDirPath);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeTopNExportDto(result, analyzeExtendTemplate, exportReportDto);
            final int status = ExportReportUtil.exportReport(exportReportDto);
            // The status is keyed by fileName, the same value getFileName returns, so the caller
            // can look up the outcome for this export.
            fileStatus.put(fileName, status);
        } else if (("COMPARE").equals(methodType)) {
            CompAnalyzeRespDto result = service.queryAnalyzeCompare(dsName, analyzeExtendTemplate.getQueryCondition());
            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(exportDirPath);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeCompareExportDto(result, analyzeExtendTemplate, exportReportDto);
            final int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if (("INDI_SAMECOMP").equals(methodType)) {
            SameCompareRespDto result = service.analyzeSameCompare(dsName, analyzeExtendTemplate.getQueryCondition());
            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(exportDirPath);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeSameCompExportDto(result, analyzeExtendTemplate, exportReportDto);
            final int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if (("INDI_RINGCOMP").equals(methodType)) {
            RingCompareRespDto result = service.analyzeRingCompare(dsName, analyzeExtendTemplate.getQueryCondition());
            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(exportDirPath);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeRingCompExportDto(result, analyzeExtendTemplate, exportReportDto);
            final int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if (("INDI_COMPARE").equals(methodType)) {
            IndicatorCompRespDto result = service.analyzeIndicatorCompare(dsName, analyzeExtendTemplate.getQueryCondition());
            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(exportDirPath);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeIndiCompExportDto(result, analyzeExtendTemplate, exportReportDto);
            final int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if (("GROUP").equals(methodType)) {
            exportGroupReportData();
        }
    }

    /**
     * 分组分析导出处理，XLS格式数据量大于50000时分文件导出并zip压缩
     */
    private void exportGroupReportData() {
        // 分组导出返回数据，每页50000
        final long total = analyzeExtendTemplate.getTotal();

        // The split path requires the .zip name that initFileName produced under the same
        // condition. It writes numbered part files into a subdirectory and then zips them.
        if (("XLS").equals(analyzeExtendTemplate.getFileType()) && total > SHEET_MAX_ROWSIZE) {
            // Stripping ".zip" gives the base name that is used both for the subdirectory and as
            // the prefix of each part file.
            final String baseFileName = fileName.replace(".zip", "");
            final String subDirPath = exportDirPath + File.separator + baseFileName;
            // If the subdirectory check fails, failure is recorded under the zip name before any
            // query runs.
            if (!ExportReportFileUtils.checkPath(subDirPath, true)) {
                LOGGER.error("dir can't be made.");
                fileStatus.put(fileName, -1);
                return;
            }
            int index = 1;
            int num = START_ROW;
            // The do-while always queries at least one page. With a total of 120000, pages start
            // at 0, 50000 and 100000 and are written as base-1, base-2 and base-3; the loop stops
            // once num reaches 150000.
            do {
                ExportReportDto exportReportDto = new ExportReportDto();
                exportReportDto.setExportDirPath(subDirPath);
                final String subFileName = baseFileName + "-" + index + "." + analyzeExtendTemplate.getFileType().toLowerCase(
                        Locale.ENGLISH);
                // The paging keys are written into the template's shared query condition, so after
                // the loop it still holds the last page's startRow.
                analyzeExtendTemplate.getQueryCondition().getPageDesc().put("length", SHEET_MAX_ROWSIZE);
                analyzeExtendTemplate.getQueryCondition().getPageDesc().put("startRow", num);
                exportReportDto.setFileName(subFileName);
                GroupAnalyzeRespDto result = service.queryAnalyzeGroup(dsName, analyzeExtendTemplate.getQueryCondition());
                AnalyzeDataExportUtil.convertAnalyzeGroupExportDto(result, analyzeExtendTemplate, exportReportDto);
                final int status = ExportReportUtil.exportReport(exportReportDto);
                // Only -1 counts as failure. On failure the whole subdirectory is deleted,
                // including parts already written, and -1 is stored under the zip name.
                if (status == -1) {
                    // 生成文件出错，删除子目录并以zip文件名记录失败状态
                    ExportReportFileUtils.deleteFile(new File(subDirPath));
                    fileStatus.put(fileName, -1);
                    return;
                }
                num = num + SHEET_MAX_ROWSIZE;
                index++;
            } while (num < total);

            // 压缩文件
            final File result = ZipUtils.zip(subDirPath, exportDirPath + File.separator + fileName);
            if (result == null) {
                LOGGER.error("[Commoninfo]: File zip failed.");
                fileStatus.put(fileName, -1);
                return;
            }
            fileStatus.put(fileName, 1);
        } else {
            // The single-file path still pages, so it exports rows from 0 up to at most 50000 into
            // fileName.
            analyzeExtendTemplate.getQueryCondition().getPageDesc().put("length", SHEET_MAX_ROWSIZE);
            analyzeExtendTemplate.getQueryCondition().getPageDesc().put("startRow", START_ROW);
            GroupAnalyzeRespDto result = service.queryAnalyzeGroup(dsName, analyzeExtendTemplate.getQueryCondition());
            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(exportDirPath);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeGroupExportDto(result, analyzeExtendTemplate, exportReportDto);
            final int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        }
    }

    /**
     * Checks run in this order: name, file type, embedded images, period label, then the
     * method-specific request check. The first failure logs and returns false, and an unknown
     * method type skips the request check and passes.
     */
    public boolean checkParam() {
        // The template name goes through this class's own isInvalidFileName, while the period
        // label below uses ExportReportFileUtils.isInvalidFileName.
        if (isInvalidFileName(analyzeExtendTemplate.getName())) {
            LOGGER.error("[Commonerror]: name is invalid ,check failed");
            return false;
        }

        // 对导出格式进行检验，仅支持PDF,CSV,XLS,XLSX四种导出
        String fileType = analyzeExtendTemplate.getFileType();
        // Only the uppercase "PDF", "CSV", "XLS" and "XLSX" are accepted; "xls" is rejected.
        if (!("PDF").equals(fileType) && !("CSV").equals(fileType) && !("XLS").equals(fileType) && !(
                "XLSX").equals(fileType)) {
            LOGGER.error("[Commonerror]: fileType is invalid ,check failed");
            return false;
        }

        Map<String, String> imgmap = analyzeExtendTemplate.getImgmap();
        // A null or empty image map passes. Otherwise every value must pass isImageFromBase64, and
        // the first one that fails rejects the request.
        if (imgmap != null && !imgmap.isEmpty()) {
            for (Map.Entry<String, String> entry : imgmap.entrySet()) {
                if (!ExportReportFileUtils.isImageFromBase64(entry.getValue())) {
                    LOGGER.error("[Commonerror]: imgmap is invalid ,check failed");
                    return false;
                }
            }
        }

        if (ExportReportFileUtils.isInvalidFileName(analyzeExtendTemplate.getPeriodLable())) {
            LOGGER.error("[Commonerror]: period label is invalid ,check failed");
            return false;
        }

        // The request checkers signal invalid input with a negative return; zero or positive is
        // accepted.
        int ret = 0;
        if (("TOPN").equals(methodType)) {
            ret = CheckRequestUtil.checkAnalyzeTopNReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0) {
                return false;
            }
        } else if (("COMPARE").equals(methodType)) {
            ret = CheckRequestUtil.checkAnalyzeCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0) {
                return false;
            }
        } else if (("INDI_SAMECOMP").equals(methodType)) {
            ret = CheckRequestUtil.checkSameCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0) {
                return false;
            }
        } else if (("INDI_RINGCOMP").equals(methodType)) {
            ret = CheckRequestUtil.checkRingCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0) {
                return false;
            }
        } else if (("INDI_COMPARE").equals(methodType)) {
            ret = CheckRequestUtil.checkIndicatorCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0) {
                return false;
            }
        } else if (("GROUP").equals(methodType)) {
            ret = CheckRequestUtil.checkAnalyzeGroupReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or blank names are invalid. Otherwise the name is NFKC-normalized so that compatibility
     * forms such as the fullwidth solidus fold to "/" before matching, which makes "a:b" invalid
     * and "flow report" valid.
     */
    protected boolean isInvalidFileName(String fileName) {
        if (null == fileName || fileName.trim().isEmpty()) {
            return true;
        }
        if ("".equals(fileName)) {
            return true;
        }
        String fn = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        // The character class rejects / ; * ? " ' < > : | and backslash; the backslashes are regex
        // and Java escapes.
        String forbidenChar = "[/;\\*\\?\"'<>:|\\\\]";
        Pattern p = Pattern.compile(forbidenChar);
        Matcher m = p.matcher(fn);
        if (m.find()) {
            return true;
        }
        return false;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setService(DataSourceService service) {
        this.service = service;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public void setFileStatus(Map<String, Integer> fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setAnalyzeExtendTemplate(AnalyzeReportExtendTemplate analyzeExtendTemplate) {
        this.analyzeExtendTemplate = analyzeExtendTemplate;
    }
}
