/*
 * Builds a report as a PDF: a cover or earlier report, followed by a body holding a header image,
 * a centred title, a period and time label, an optional chart, a data table and a footer.
 * exportFileOut builds the fonts, then picks a path by whether bufferedImage is set. Each path
 * checks whether fileName exists. For a new file it writes a cover; for an existing one it renames
 * the old report to a random name. It then writes a new body and calls createPdf, which
 * concatenates the two into fileName and deletes both inputs. headList and idList must be filled
 * before initDoc, which sizes the page from them and sets docWidth for the footer. pdfTitleTime is
 * set while the table is built and is read afterwards by the title and label code.
 */
package com.ralledor.framework.report.service;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 导出pdf文件
 *
 */
public class ExportFilePdf extends ExportFileOpHandler {

    /**
     * Footer offset base for A4 pages: initDoc stores it in docWidth, and the footer is placed at
     * docWidth minus 300.
     */
    private static final float MIN_DOCWIDTH = 595;

    /**
     * docWidth value that initDoc pairs with the A2 page size.
     */
    private static final float MID_DOCWIDTH = 1191;

    /**
     * docWidth value that initDoc pairs with the A1 page size.
     */
    private static final float MAX_DOCWIDTH = 1684;

    /**
     * Column-count threshold: tables with fewer headList entries than this get an A4 page in
     * initDoc.
     */
    private static final int MID_EXTABLE_SIZE = 11;

    /**
     * Target width of the chart image; its height keeps the aspect ratio, so an 800x600 chart
     * becomes 500x375.
     */
    private static final float ABWIDTH = 500;

    // 纸张A4纵向尺寸
    private static final float FILE_SIZE = 842;

    // 纸张A2纵向尺寸
    private static final float DOUBLE_FILE_SIZE = 1684;

    // 纸张页边距
    private static final float MARGIN = 20;

    // 纸张页边距
    private static final float MARGIN_SIZE = 30;

    /**
     * Index of the third '_'-separated part of pdfTitle, read by subPdfCollectTime.
     */
    private static final int TWO = 2;

    /**
     * Used both as the title font size and as the spacing above the period/time label.
     */
    private static final int FONT_SIZE_15 = 15;

    /**
     * Width the header image is scaled to; its height follows the image's aspect ratio.
     */
    private static final int FONT_SIZE_100 = 100;

    /**
     * Footer image width. It is also subtracted from docWidth so the footer's right edge meets the
     * page edge.
     */
    private static final int FONT_SIZE_300 = 300;

    /**
     * Cover image width. Together with the height below, it fills the A4 cover page, which has
     * 1-point margins.
     */
    private static final int WIDTH_SIZE = 595;

    /**
     * Cover image height. It is set independently of the width, so the cover image is stretched
     * rather than kept at its own ratio.
     */
    private static final int HEIGHT_SIZE = 842;

    /**
     * Format that every image is re-encoded to before being handed to Image.getInstance as bytes.
     */
    private static final String FILE_TYPE_PNG = "PNG";

    private static final String PDF_TYPE = ".pdf";

    /**
     * Logged when a body document cannot be created at its target path.
     */
    private static final String FAILED_REASON = "create doc failed, please check filepath";

    /**
     * Makes tables span the full width between the margins.
     */
    private static final float WIDTH_PERCENT_TAGE = 100;

    /**
     * Space above each table.
     */
    private static final float SPACING_BEFORE = 2f;

    /**
     * 字体路径
     */
    private final String fontPath = SysEnvironment.getAppRoot()
            + "/pub/Pdfsource/FZLTHJW.TTF";

    /**
     * 公共页眉url
     */
    private final String topimageUrl = SysEnvironment.getAppRoot()
            + "/pub/Pdfsource/utraffictop.PNG";

    /**
     * 公共页脚url
     */
    private final String bottonimageUrl = SysEnvironment.getAppRoot()
            + "/pub/Pdfsource/utrafficbotton.PNG";

    /**
     * pdf封面图片url
     */
    private final String imageCoverUrl = SysEnvironment.getAppRoot()
            + "/pub/Pdfsource/uTraffic reports.png";

    /**
     * pdf标签：统计时间
     */
    private final String collectTime = "com.utraffic.app.report.pdfCollectTime";

    /**
     * pdf标签：统计周期
     */
    private final String collectPeriod = "com.utraffic.app.report.pdfCollectPeriod";

    /**
     * 字体
     */
    private BaseFont bf;

    /**
     * 报表正文字体格式
     */
    private Font pdfFont;

    /**
     * "统计时间"和"统计周期"的字体格式
     */
    private Font pdfLabelFont;

    /**
     * 报表标题的字体格式
     */
    private Font pdfTitleFont;

    /**
     * 红色的文本样式(威胁等级：紧急)
     */
    private Font criticalFont;

    /**
     * 黄红色的文本样式(威胁等级：重要)
     */
    private Font majorFont;

    /**
     * 橙色的文本样式(威胁等级：次要)
     */
    private Font minorFont;

    /**
     * 蓝色的文本样式(威胁等级：警告)
     */
    private Font warningFont;

    /**
     * 报表标题时间
     */
    private String pdfTitleTime;

    /**
     * 自定义pdf文档的宽度
     */
    private Float docWidth;

    /**
     * 过程日志
     */
    private static final Logger LOGGER = OssLogFactory
            .getLogger(ExportFilePdf.class);


    /**
     * Fields such as fileName, nameMap, dataList and bufferedImage are used but not declared in
     * this class; they come from the builder through the parent class.
     */
    protected ExportFilePdf(Builder builder) {
        super(builder);
    }

    /**
     * Entry point. Nothing is written if the font cannot be loaded, because every paragraph and
     * cell needs one of the fonts built by initFontStyle.
     */
    @Override
    public void exportFileOut() {
        // 设置不使用缓存
        ImageIO.setUseCache(false);
        try {
            // Reads the TTF under the app root. An IOException here ends the export after logging.
            initFontStyle();
        } catch (IOException e) {
            LOGGER.error("init font failture.{}", e.getMessage());
            return;
        }
        // A chart image selects the layout that places the chart between the title and the label.
        if (bufferedImage == null) {
            exportPdfWithoutPic();
        } else {
            exportPdfWithPic();
        }
    }

    /**
     * 没有视频流的图片导出
     */
    private void  exportPdfWithoutPic() {
        // Encoding to UTF-8 and decoding again gives the same text, except that lone surrogates
        // become '?'. A null fileName throws here before the emptiness check.
        String standardFileName = new String(
                fileName.getBytes(StandardCharsets.UTF_8),
                StandardCharsets.UTF_8);
        // An empty name is logged and nothing is written.
        if (StringUtils.isEmpty(standardFileName)) {
            LOGGER.error("standardFileName is null, please check fileName ");
            return;
        }
        File file = new File(standardFileName);
        // On this path the flag is cleared for both the new and the existing case; the chart path
        // clears it only when appending.
        needAddTimeNPeriod = false;
        // An existing target means the new body is appended after the old report's pages instead
        // of after a fresh cover.
        if (file.exists()) {
            // 原先该文件存在，则不需要更改表头内容，但是需要在原先pdf的基础上增添
            exportExistPdfWithoutPic(file);
        } else {
            // 原先该文件不存在,为第一次创建该文件
            exportNoExistPdfWithoutPic();
        }
    }

    /**
     * 包含视频流的图片导出
     */
    private void exportPdfWithPic() {
        String standardFileName = new String(
                fileName.getBytes(StandardCharsets.UTF_8),
                StandardCharsets.UTF_8);
        // Same empty-name guard as the table-only path; nothing is written when it fails.
        if (StringUtils.isEmpty(standardFileName)) {
            LOGGER.error("unicode fileName to standardFileName wrong, "
                    + "charsetName: UTF-8");
            return;
        }
        File file = new File(standardFileName);
        // When the target exists, the old report is kept as the leading pages and the flag is
        // cleared only in this case.
        if (file.exists()) {
            needAddTimeNPeriod = false;
            exportExistPdfWithPic(file);
        } else {
            exportNoExistPdfWithPic();
        }

    }

    /**
     * 导出包含原先数据的不带视频流的pdf文件
     *
     * @param file 原先pdf文件
     */
    private void exportExistPdfWithoutPic(File file) {
        // name与path之间的关系
        String oldName = file.getName();
        // If the canonical path fails, namePath stays empty and so does path, so the temporary
        // files land in the working directory.
        String namePath = "";
        try {
            namePath = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("get file path failed.{}",e.getMessage());
        }
        // Removes the file name to leave its directory with a trailing separator, e.g.
        // /data/r/a.pdf becomes /data/r/.
        String path = namePath.replace(oldName, "");
        // 更改原先名称的pdf文件，用来后续合并
        String newfilepath = path + UUID.randomUUID() + ".pdf";
        // The renamed old report becomes the first input to createPdf, which deletes it after its
        // pages are copied into fileName.
        File newFile = new File(newfilepath);
        // The outcome is logged. A failed rename stops the export, so the earlier report stays.
        String logStr = file.renameTo(newFile) ? "renameTo success" :
                "renameTo fail";
        LOGGER.warn(logStr);
        if (!newFile.exists()) {
            return;
        }
        // The new body is written to this second random name in the same directory.
        String createfilepath = path + UUID.randomUUID() + ".pdf";
        // Entries are added in iteration order, skipping time and period, and the two lists stay
        // index-aligned. headList gives the column titles, and idList positions are what
        // getColorIndexList turns into column indexes.
        if (null != nameMap) {
            for (Map.Entry<String, String> entry : nameMap.entrySet()) {
                if (!"report.res.time".equals(entry.getKey())
                        && !"report.res.period"
                        .equals(entry.getKey())) {
                    headList.add(entry.getKey());
                    idList.add(entry.getValue());
                }
            }
        }
        Document doc = null;
        try {
            // Must run after headList is filled: the page size depends on the column count, and
            // docWidth, used to place the footer, is set here.
            doc = initDoc();
            // The writer binds the document to the new file; everything added between open and
            // close goes there.
            PdfWriter.getInstance(doc,
                    Files.newOutputStream(Paths.get(createfilepath)));
            doc.open();
            // 添加表格数据
            PdfPTable table = getPdfPTable();
            // The table must be built first because getPdfPTable sets pdfTitleTime from the data,
            // which the title and label then show.
            String subpdfTitle = subPdfTitle(pdfTitleTime);
            Paragraph newpdftitle = new Paragraph(subpdfTitle, pdfTitleFont);
            // 设置标题位于正中心
            newpdftitle.setAlignment(Element.ALIGN_CENTER);
            // 添加表格
            addDocWithoutImage(doc, newpdftitle, table);
            // The body must be closed and flushed before createPdf opens it with PdfReader.
            doc.close();
            // The old report is passed as the first argument, so its pages come first and this
            // body's pages follow in the rewritten fileName.
            createPdf(newfilepath, createfilepath);
        } catch (FileNotFoundException e) {
            // 文件不存在
            LOGGER.error(FAILED_REASON);
            // The exception is rethrown unchecked so it reaches the caller of exportFileOut; the
            // finally block still closes doc.
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            // 文件写入不出来
            LOGGER.error("write doc failed, please check the content");
            throw new UncheckedIOException(e);
        } finally {
            if (doc != null) {
                doc.close();
            }
        }

    }

    /**
     * 导出第一次导出的不带视频流的pdf文件
     *
     */
    private void exportNoExistPdfWithoutPic() {
        // The cover is written next to fileName under a random name, and its path is returned even
        // if writing it failed.
        String coverpath = createPdfCover(UUID.randomUUID() + ".pdf");
        File newfile = new File(fileName);
        String fileexName = newfile.getName();
        String filepath = "";
        try {
            filepath = newfile.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("get file path failed.", e.getMessage());
        }
        // Directory of fileName with a trailing separator, used for the body's temporary file.
        String path = filepath.replace(fileexName, "");
        // 生成随机文件名，存入当前页面的数据
        String newfilepath = path + UUID.randomUUID() + ".pdf";
        // Same filtering as the append path, so the time and period entries never become columns
        // here.
        if (null != nameMap) {
            for (Map.Entry<String, String> entry : nameMap.entrySet()) {
                if (!"report.res.time".equals(entry.getKey())
                        && !"report.res.period"
                        .equals(entry.getKey())) {
                    headList.add(entry.getKey());
                    idList.add(entry.getValue());
                }
            }
        } else {
            // With no nameMap, getPdfPTable returns null instead of a table.
            LOGGER.error("nameMap is null");
        }
        // 设置自适应页面大小
        Document doc = null;
        try {
            doc = initDoc();
            PdfWriter.getInstance(doc,
                    Files.newOutputStream(Paths.get(newfilepath)));
            doc.open();
            // 添加表格数据
            PdfPTable table = getPdfPTable();
            // getPdfPTable sets pdfTitleTime from the last data row; with no data it is still
            // empty and is parsed from pdfTitle instead.
            if (StringUtils.isEmpty(pdfTitleTime)) {
                pdfTitleTime = subPdfCollectTime();
            }
            // A first export keeps pdfTitle unchanged, while the other paths rebuild it with
            // subPdfTitle.
            Paragraph newpdftitle = new Paragraph(pdfTitle, pdfTitleFont);
            // 设置标题位于正中心
            newpdftitle.setAlignment(Element.ALIGN_CENTER);
            // 添加表格
            addDocWithoutImage(doc, newpdftitle, table);
            // Closed before the merge so the body's bytes are complete on disk.
            doc.close();
            // 对生成的两张pdf进行合并
            createPdf(coverpath, newfilepath);
        } catch (FileNotFoundException e) {
            // 文件不存在
            LOGGER.error(FAILED_REASON);
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            // 文件写入不出来
            LOGGER.error("write doc failed, please check the content");
            throw new UncheckedIOException(e);
        } finally {
            if (doc != null) {
                doc.close();
            }
        }

    }

    /**
     * 导出第一次导出的包含视频流的pdf文件
     */
    private void exportNoExistPdfWithPic() {
        // 生成封面文件
        String coverpath = createPdfCover(UUID.randomUUID() + ".pdf");

        // The path handling matches the table-only first export: a failed canonical lookup leaves
        // path empty.
        File newfile = new File(fileName);
        String fileexName = newfile.getName();
        String filepath = "";
        try {
            filepath = newfile.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("get file path failed", e.getMessage());
        }
        String path = filepath.replace(fileexName, "");
        // 生成随机文件名，存入当前页面的数据
        String newfilepathname = path + UUID.randomUUID() + ".pdf";
        // This path fills the lists with fullupList instead of filtering nameMap.
        fullupList();
        // 设置自适应页面大小
        Document doc = null;
        try {
            doc = initDoc();
            PdfWriter.getInstance(doc,
                    Files.newOutputStream(Paths.get(newfilepathname)));
            doc.open();

            // 将image转换为addDocWithImage所需的Image格式
            Image image = null;
            // The chart BufferedImage is re-encoded as PNG bytes because Image.getInstance is
            // given a byte array here.
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, FILE_TYPE_PNG, byteArrayOut);
            image = Image.getInstance(byteArrayOut.toByteArray());
            if (image == null) {
                LOGGER.error("image can not be null");
                return;
            }
            // Aspect-ratio scaling: a 1000x400 chart becomes 500 wide and 500 * 0.4 = 200 high.
            Float width = image.getWidth();
            Float height = image.getHeight();
            Float abwidth = ABWIDTH;
            Float abHeight = abwidth * (height / width);
            // 设置流量报表居中
            image.setAlignment(Element.ALIGN_CENTER);
            // 设置图片的缩放比例
            image.scaleAbsolute(abwidth, abHeight);

            // 添加表格数据
            PdfPTable table = getPdfPTableWithPic(true);
            // getPdfPTableWithPic was called just before with true, so pdfTitleTime is already set
            // when the title is built, and extra timeline values may be added to rows.
            String subpdfTitle = subPdfTitle(pdfTitleTime);
            Paragraph newpdftitle = new Paragraph(subpdfTitle, pdfTitleFont);
            // 设置标题位于正中心
            newpdftitle.setAlignment(Element.ALIGN_CENTER);
            // 添加表格
            addDocWithImage(doc, newpdftitle, image, table);
            // Closed so createPdf can read the finished body after the cover.
            doc.close();
            // 对生成的两张pdf进行合并
            createPdf(coverpath, newfilepathname);
        } catch (FileNotFoundException e) {
            // 文件不存在
            LOGGER.error(FAILED_REASON);
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            // 文件写入不出来
            LOGGER.error("write doc or create image failed, please check the content");
            throw new UncheckedIOException(e);
        } finally {
            if (doc != null) {
                doc.close();
            }
        }

    }

    /**
     * 导出包含原先数据的包含视频流的pdf文件
     *
     * @param file 原先pdf文件
     */
    private void exportExistPdfWithPic(File file) {
        // If the canonical path fails, path becomes empty, as in the other paths.
        String namepath = "";
        try {
            namepath = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("get file path failed", e.getMessage());
        }
        // Directory with a trailing separator; the renamed old report and the new body both go
        // there.
        String path = namepath.replace(file.getName(), "");
        // Random name that the old report moves to, so fileName is free for the merged output.
        String newfilepath = path + UUID.randomUUID() + ".pdf";
        // A failed rename is logged and stops the export, so the earlier report stays.
        if (!file.renameTo(new File(newfilepath))) {
            LOGGER.error("file change name failed");
            return;
        }
        // Target of the new body, merged after the old report's pages.
        String createfilepath = path + UUID.randomUUID() + ".pdf";

        // Unlike the table-only append path, every nameMap entry becomes a column, including time
        // and period.
        if (null != nameMap) {
            for (Map.Entry<String, String> entry : nameMap.entrySet()) {
                headList.add(entry.getKey());
                idList.add(entry.getValue());
            }
        }
        // 设置自适应页面大小
        Document doc = null;
        try {
            doc = initDoc();
            PdfWriter.getInstance(doc,
                    Files.newOutputStream(Paths.get(createfilepath)));
            doc.open();

            // 将image转换为addDocWithImage所需的Image格式
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, FILE_TYPE_PNG, byteArrayOut);
            Image image = Image.getInstance(byteArrayOut.toByteArray());

            // Same scaling as a first export: 500 points wide, with height 500 * (height / width).
            Float width = image.getWidth();
            Float height = image.getHeight();
            Float abwidth = ABWIDTH;
            Float abHeight = abwidth * (height / width);
            // 设置流量报表居中
            image.setAlignment(Element.ALIGN_CENTER);
            // 设置图片的缩放比例
            image.scaleAbsolute(abwidth, abHeight);

            // 添加表格数据
            PdfPTable table = getPdfPTableWithPic(false);
            // 设置标题格式
            String subpdfTitle = subPdfTitle(pdfTitleTime);
            // subPdfTitle joins the part of pdfTitle before its first '_', typePeriod and the data
            // time up to '+'.
            Paragraph newpdftitle = new Paragraph(subpdfTitle, pdfTitleFont);
            newpdftitle.setAlignment(Element.ALIGN_CENTER);
            // 添加表格
            addDocWithImage(doc, newpdftitle, image, table);
            // Closed before being merged after the old report.
            doc.close();
            // 对生成的两张pdf进行合并
            createPdf(newfilepath, createfilepath);
        } catch (FileNotFoundException e) {
            // 文件不存在
            LOGGER.error(FAILED_REASON);
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            // 文件写入不出来
            LOGGER.error("write doc or create image failed"
                    + ", please check the content");
            throw new UncheckedIOException(e);
        } finally {
            if (doc != null) {
                doc.close();
            }
        }
    }

    // 导出没有视频流的pdf文档
    private void addDocWithoutImage(Document doc, Paragraph pdfTitle,
                                    PdfPTable table)
            throws IOException {

        // The two label texts are resolved through getI18nValue from fixed keys.
        String pdfCollectTime = getI18nValue(collectTime);
        String pdfCollectPeriod = getI18nValue(collectPeriod);

        // 显示数据时间和周期时间
        String collectlabel = pdfCollectPeriod + "：" + typePeriod + "   "
                + pdfCollectTime + "：" + pdfTitleTime;
        // The label reads period, full-width colon, typePeriod, three spaces, then time,
        // full-width colon and pdfTitleTime.
        Paragraph pdfPeriodTime = new Paragraph(collectlabel, pdfLabelFont);
        pdfPeriodTime.setSpacingBefore(FONT_SIZE_15);

        // 将两张图片固定到pdf的页眉和页脚
        BufferedImage topbufferedImage = ImageIO.read(
                FileUtils.getFile(topimageUrl));
        // The header and footer images are read from files under the app root for every document.
        BufferedImage botmbufferedImage =
                ImageIO.read(FileUtils.getFile(bottonimageUrl));
        // Both images are re-encoded as PNG bytes so Image.getInstance can load them from memory.
        ByteArrayOutputStream topbyteArrayOut = new ByteArrayOutputStream();
        ByteArrayOutputStream botmbyteArrayOut = new ByteArrayOutputStream();
        ImageIO.write(topbufferedImage, FILE_TYPE_PNG, topbyteArrayOut);
        ImageIO.write(botmbufferedImage, FILE_TYPE_PNG, botmbyteArrayOut);
        Image topimage = Image.getInstance(topbyteArrayOut.toByteArray());
        Image bottonimage = Image.getInstance(botmbyteArrayOut.toByteArray());
        // Header sits at the left, above the title.
        topimage.setAlignment(Element.ALIGN_LEFT);
        Float tw = topimage.getWidth();
        Float th = topimage.getHeight();
        // A 400x100 header becomes 100 wide and 100 * 0.25 = 25 high.
        topimage.scaleAbsolute(FONT_SIZE_100, FONT_SIZE_100 * (th / tw));
        Float bw = bottonimage.getWidth();
        Float bh = bottonimage.getHeight();
        // A 600x60 footer becomes 300 wide and 30 high.
        bottonimage.scaleAbsolute(FONT_SIZE_300, FONT_SIZE_300 * (bh / bw));
        // Right-aligns the footer at the bottom of the page, for example at x = 595 - 300 = 295 on
        // A4. This relies on initDoc having set docWidth.
        bottonimage.setAbsolutePosition(docWidth - FONT_SIZE_300, 0f);

        // Order of the adds is the order on the page: header, title, label, then table. The footer
        // has an absolute position, so it is drawn at that spot rather than after the table.
        doc.add(topimage);
        // 设置标题居中
        doc.add(pdfTitle);
        // 添加统计周期和统计时间
        doc.add(pdfPeriodTime);
        // 添加表格
        doc.add(table);
        doc.add(bottonimage);

    }

    // 导出包含视频流的pdf文档
    private void addDocWithImage(Document doc, Paragraph pdfTitle,
                                 Image image, PdfPTable table)
            throws IOException {

        // Same label, header and footer as the table-only layout; only the chart placement
        // differs.
        String pdfCollectTime = getI18nValue(collectTime);
        String pdfCollectPeriod = getI18nValue(collectPeriod);
        // 显示数据时间和周期时间
        String collectlabel = pdfCollectPeriod + "：" + typePeriod + "   "
                + pdfCollectTime + "：" + pdfTitleTime;
        Paragraph pdfPeriodTime = new Paragraph(collectlabel, pdfLabelFont);
        pdfPeriodTime.setSpacingBefore(FONT_SIZE_15);

        // 将两张图片固定到pdf的页眉和页脚
        BufferedImage topbufferedImage = ImageIO.read(
                FileUtils.getFile(topimageUrl));
        BufferedImage botmbufferedImage =
                ImageIO.read(FileUtils.getFile(bottonimageUrl));
        ByteArrayOutputStream topbyteArrayOut = new ByteArrayOutputStream();
        ByteArrayOutputStream botmbyteArrayOut = new ByteArrayOutputStream();
        ImageIO.write(topbufferedImage, FILE_TYPE_PNG, topbyteArrayOut);
        ImageIO.write(botmbufferedImage, FILE_TYPE_PNG, botmbyteArrayOut);
        Image topimage = Image.getInstance(topbyteArrayOut.toByteArray());
        Image bottonimage = Image.getInstance(botmbyteArrayOut.toByteArray());
        topimage.setAlignment(Element.ALIGN_LEFT);
        Float tw = topimage.getWidth();
        Float th = topimage.getHeight();
        topimage.scaleAbsolute(FONT_SIZE_100, FONT_SIZE_100 * (th / tw));
        Float bw = bottonimage.getWidth();
        Float bh = bottonimage.getHeight();
        bottonimage.scaleAbsolute(FONT_SIZE_300, FONT_SIZE_300 * (bh / bw));
        // Footer right-aligned at the bottom, using docWidth from initDoc as in the table-only
        // layout.
        bottonimage.setAbsolutePosition(docWidth - FONT_SIZE_300, 0f);

        doc.add(topimage);
        // 设置标题居中
        doc.add(pdfTitle);
        // The chart goes between the title and the period/time label.
        doc.add(image);
        // 添加统计周期和统计时间
        doc.add(pdfPeriodTime);
        // 添加表格
        doc.add(table);
        doc.add(bottonimage);
    }

    // 将两张生成的pdf进行合并，并生成指定的documentFile对象
    private void createPdf(String coverpath, String newfilepath) {
        // 根据生成pdf文件，确定新的document的宽度
        Document doc = null;

        // reader1 reads the body and reader2 the first input (cover or old report). The taller of
        // their first pages picks the output size: 842 gives A4 and 1684 gives A2, so an A4 cover
        // with an A2 body gives A2. Any other height gives A1 with 30-point margins.
        try (PdfReader reader1 = new PdfReader(newfilepath);
             PdfReader reader2 = new PdfReader(coverpath)) {
            float fsize = Math.max(reader1.getPageSize(1).getHeight(), reader2.getPageSize(1).getHeight());
            if (fsize == FILE_SIZE) {
                doc = new Document(PageSize.A4,
                        MARGIN, MARGIN, MARGIN, MARGIN);
            } else if (fsize == DOUBLE_FILE_SIZE) {
                doc = new Document(PageSize.A2,
                        MARGIN, MARGIN, MARGIN, MARGIN);
            } else {
                doc = new Document(PageSize.A1,
                        MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE);
            }
        } catch (IOException e) {
            // A read failure is only logged; doc stays null and becomes an A1 page below.
            LOGGER.error(" PdfReader is wrong");
        }
        // 难以预测doc,设置为最大的doc
        if (doc == null) {
            doc = new Document(PageSize.A1,
                    MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE);
        }
        // 创建新的pdf
        OutputStream fOut = null;
        try {
            // Overwrites fileName. In the append paths the old file was renamed away first, so its
            // pages come from the renamed copy.
            fOut = Files.newOutputStream(Paths.get(fileName));
            // PdfCopy is attached before doc.open, so the imported pages are written to fOut.
            PdfCopy copy = new PdfCopy(doc, fOut);
            doc.open();
            // The first argument's pages are copied first, then the second's; page numbers start
            // at 1.
            try (PdfReader reader3 = new PdfReader(coverpath);
                 PdfReader reader4 = new PdfReader(newfilepath)) {
                // 封面
                int pagenum = reader3.getNumberOfPages();
                for (int j = 1; j <= pagenum; j++) {
                    doc.newPage();
                    PdfImportedPage page = copy.getImportedPage(reader3, j);
                    copy.addPage(page);
                }
                // 正文
                pagenum = reader4.getNumberOfPages();
                for (int j = 1; j <= pagenum; j++) {
                    doc.newPage();
                    PdfImportedPage page = copy.getImportedPage(reader4, j);
                    copy.addPage(page);
                }
            } catch (IOException e) {
                LOGGER.error("combine two pdf files error");
                // A failure while copying is rethrown unchecked. The finally block still closes
                // the document and stream, and the temporary inputs are not deleted.
                throw new UncheckedIOException(e);
            }
        } catch (FileNotFoundException e) {
            // Returning here also skips the deletion below, so both inputs stay on disk.
            LOGGER.error("file not found, fileName: {}", fileName);
            return;
        } catch (IOException e) {
            LOGGER.error("IOException, when new fout");
            return;
        } finally {
            // Closing the document before the stream lets PdfCopy finish writing the merged file
            // first.
            closdOutputStream(fOut, doc);
        }
        // Both inputs are temporary files whose pages are now in fileName.
        FileUtils.deleteQuietly(new File(coverpath));
        FileUtils.deleteQuietly(new File(newfilepath));
    }

    // 关闭资源
    private void closdOutputStream(OutputStream fOut, Document doc) {
        // The nested finally closes the stream even if doc.close throws. Only the stream's
        // IOException is logged; an exception from doc.close still propagates after the stream is
        // closed.
        try {
            if (doc != null) {
                doc.close();
            }
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                LOGGER.error("close resource error");
            }
        }
    }

    // 将获取的服务器数据保存为pdftable格式
    private PdfPTable getPdfPTable() {
        // Returns null when nameMap is null. Otherwise there is one column per headList entry, one
        // light-gray header row, then one row of cells per ObjectInfo.
        PdfPTable table = null;
        if (null != nameMap) {
            int tablesize = headList.size();
            table = new PdfPTable(tablesize);
            // 表格格式自适应
            table.setWidthPercentage(WIDTH_PERCENT_TAGE);
            table.setSpacingBefore(SPACING_BEFORE);
            // 表头
            for (int i = 0; i < tablesize; i++) {
                String valueName = headList.get(i);
                PdfPCell cell = new PdfPCell(new Paragraph(valueName, pdfFont));
                cell.setBackgroundColor(Color.LIGHT_GRAY);
                table.addCell(cell);
            }
            // 表格
            if (dataList != null && !dataList.isEmpty()) {
                for (QueryResultDto dto : dataList) {
                    List<ObjectInfo> info = dto.getData();
                    // Overwritten for each dto, so each dto's rows use its own time, and after the
                    // loop the field holds the last dto's time for the title and label.
                    pdfTitleTime = getReportDataTime(dto.getTime());
                    for (ObjectInfo obj : info) {
                        // 获取响应对象的名字与颜色映射关系
                        buildTableWithThreshold(obj, table);
                    }
                }
            }
        }

        return table;
    }

    /**
     * Colours each cell by the severity that thresStatus gives its id. Keys are grouped by
     * "Critical", "Major", "Minor" and "Warning", then mapped to column indexes. For thresStatus
     * {cpu: Major} and idList [name:properties, cpu:indicators], the second cell uses majorFont.
     */
    private void buildTableWithThreshold(ObjectInfo obj, PdfPTable table) {
        Map<String, Object> mapcolor = obj.getThresStatus();
        List<Object> redColorList = new ArrayList<>();
        List<Object> majorList = new ArrayList<>();
        List<Object> minorList = new ArrayList<>();
        List<Object> warningList = new ArrayList<>();
        //当value为null时，排除在外
        if (mapcolor != null && !mapcolor.isEmpty()) {
            for (Map.Entry<String, Object> entry : mapcolor.entrySet()) {
                if (null == entry.getValue()) {
                    continue;
                }
                // Matches are exact and case-sensitive; any other status text leaves the cell in
                // pdfFont.
                if (entry.getValue().equals("Critical")) {
                    redColorList.add(entry.getKey());
                }
                if (entry.getValue().equals("Major")) {
                    majorList.add(entry.getKey());
                }
                if (entry.getValue().equals("Minor")) {
                    minorList.add(entry.getKey());
                }
                if (entry.getValue().equals("Warning")) {
                    warningList.add(entry.getKey());
                }
            }
        }
        List<Object> redColorIndex = getColorIndexList(redColorList);
        List<Object> majorIndex = getColorIndexList(majorList);
        List<Object> minorIndex = getColorIndexList(minorList);
        List<Object> warningIndex = getColorIndexList(warningList);
        // valueList should have headList.size() entries, since PdfPTable wraps cells into rows by
        // column count.
        List<Object> valueList = getValueList(obj, "pdf",
                pdfTitleTime, typePeriod);
        // 实际数据
        for (int j = 0; j < valueList.size(); j++) {
            String value = valueList.get(j).toString();
            // The stored indexes are Integers and j is boxed to Integer, so contains compares by
            // value. When one index is in several lists, the first matching branch wins, in the
            // order Critical, Major, Minor, Warning.
            if (redColorIndex.contains(j)) {
                table.addCell(new Paragraph(value, criticalFont));
            } else if (majorIndex.contains(j)) {
                table.addCell(new Paragraph(value, majorFont));
            } else if (minorIndex.contains(j)) {
                table.addCell(new Paragraph(value, minorFont));
            } else if (warningIndex.contains(j)) {
                table.addCell(new Paragraph(value, warningFont));
            } else {
                table.addCell(new Paragraph(value, pdfFont));
            }
        }
    }

    /**
     * Every idList entry is read as id:flag, split at the last ':'. For example, "cpu:indicators"
     * gives flag "indicators" and id "cpu". An entry without ':' makes substring(0, -1) throw.
     */
    private List<Object> getColorIndexList(List<Object> colorlist) {
        List<Object> namevalues = new ArrayList<>();
        List<Object> index = new ArrayList<>();
        for (String idItem : idList) {
            String flag = idItem.substring(idItem.lastIndexOf(':') + 1);
            String id = idItem.substring(0,
                    idItem.length() - flag.length() - 1);
            // Only entries flagged indicators, properties or oCondition are kept, so the returned
            // positions count only those entries.
            if ("indicators".equals(flag)) {
                namevalues.add(id);
            } else if ("properties".equals(flag)) {
                namevalues.add(id);
            } else if ("oCondition".equals(flag)) {
                namevalues.add(id);
            }
        }
        for (Object color : colorlist) {
            for (Object objcell : namevalues) {
                if (objcell.equals(color)) {
                    // indexOf returns the first equal entry, so duplicate ids all map to the
                    // earliest position.
                    index.add(namevalues.indexOf(objcell));
                }
            }
        }
        return index;
    }

    /**
     * Builds the same header row and data rows as getPdfPTable, but every cell uses pdfFont with
     * no severity colour.
     */
    private PdfPTable getPdfPTableWithPic(Boolean isNewFile) {
        PdfPTable table = null;
        if (null != nameMap) {
            int tablesize = headList.size();
            table = new PdfPTable(tablesize);
            // 表格格式自适应
            table.setWidthPercentage(WIDTH_PERCENT_TAGE);
            table.setSpacingBefore(SPACING_BEFORE);
            for (int i = 0; i < tablesize; i++) {
                String valueName = headList.get(i);
                PdfPCell cell = new PdfPCell(new Paragraph(valueName, pdfFont));
                cell.setBackgroundColor(Color.LIGHT_GRAY);
                table.addCell(cell);
            }
            if (null != dataList && !dataList.isEmpty()) {
                for (QueryResultDto dto : dataList) {
                    List<ObjectInfo> info = dto.getData();
                    pdfTitleTime = getReportDataTime(dto.getTime());
                    for (ObjectInfo obj : info) {
                        List<Object> valueList = getValueList(obj,
                                "pdf", pdfTitleTime, typePeriod);
                        // Only a first export passes true, so addValueList extends rows only when
                        // extraTimeLineFlag is also set.
                        if (extraTimeLineFlag && isNewFile) {
                            addValueList(valueList, pdfTitleTime, typePeriod);
                        }
                        for (Object value : valueList) {
                            table.addCell(new Paragraph(value.toString(),
                                    pdfFont));
                        }
                    }
                }
            }
        }
        return table;
    }

    // 更改标题日期的格式
    private String subPdfTitle(String time) {
        // pdfTitle must contain '_', or substring(0, -1) throws. For pdfTitle "Flow_x", typePeriod
        // "hour" and time "A+B", the result is "Flow_hour_A". A time without '+' leaves the last
        // part empty.
        String subtitle = pdfTitle.substring(0, pdfTitle.indexOf("_"));
        String newtime = "";
        if (time != null && time.contains("+")) {
            newtime = time.substring(0, time.indexOf("+"));
        }
        return subtitle + "_" + typePeriod + "_" + newtime;
    }

    // 从标题中解析统计时间
    private String subPdfCollectTime() {
        try {
            // Expects at least three '_'-separated parts and parses the third with the pattern
            // yyyyMMddHHmmss. Fewer parts throw ArrayIndexOutOfBoundsException, which is not
            // caught here. A parse failure returns null.
            String[] subtitle = pdfTitle.split("_");
            String timeText = subtitle[TWO];
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMddHHmmss", Locale.US);
            // The parsed value is converted to milliseconds and formatted by getReportDataTime,
            // the same call that formats data row times.
            return getReportDataTime(sdf.parse(timeText).getTime());
        } catch (ParseException e) {
            LOGGER.error("Parse is Exception .");
        }

        return null;
    }

    // 创建pdf封面
    private String createPdfCover(String pdfCoverName) {
        // An A4 page with 1-point margins holds only the cover image.
        File file = new File(fileName);
        Document doc = new Document(PageSize.A4, 1, 1, 1, 1);
        String fileexName = file.getName();
        String filePath = "";
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("get file path failed.", e.getMessage());
        }
        // The cover is written in fileName's directory under the given name.
        String path = filePath.replace(fileexName, "");
        String toFilePath = path + pdfCoverName;

        OutputStream fop = null;
        try {
            // Every failure below is only logged, so the path is returned even when the cover is
            // missing or incomplete.
            fop = Files.newOutputStream(Paths.get(toFilePath));
            PdfWriter.getInstance(doc, fop);

            doc.open();

            // 将生成的文件写入指定的文件流
            BufferedImage bufferedImage = ImageIO
                    .read(FileUtils.getFile(imageCoverUrl));
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, FILE_TYPE_PNG, byteArrayOut);
            Image imagecover = Image.getInstance(
                    byteArrayOut.toByteArray());

            imagecover.setAlignment(Element.ALIGN_CENTER);
            imagecover.scaleAbsolute(WIDTH_SIZE, HEIGHT_SIZE);
            doc.add(imagecover);
        } catch (DocumentException e) {
            LOGGER.error("DocumentException");
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException");
        } catch (IOException e) {
            LOGGER.error("IOException");
        } finally {
            // The document is closed before the stream, so the writer can finish the file.
            doc.close();
            if (fop != null) {
                try {
                    fop.close();
                } catch (IOException e) {
                    LOGGER.error("IOException: fileStrame closed failed");
                }
            }
        }
        return toFilePath;
    }

    /**
     * 初始化报表正文字体格式
     */
    private void initFontStyle() throws IOException {
        // A single BaseFont with Identity-H encoding backs every Font below. A load failure
        // propagates to exportFileOut, which stops.
        bf = BaseFont.createFont(fontPath,
                BaseFont.IDENTITY_H, false);
        // 字体大小
        pdfFont = new Font(bf, 10f, Font.NORMAL);
        pdfLabelFont = new Font(bf, 8f, Font.NORMAL);

        criticalFont = new Font(bf, 10f, Font.NORMAL);
        majorFont = new Font(bf, 10f, Font.NORMAL);
        minorFont = new Font(bf, 10f, Font.NORMAL);
        warningFont = new Font(bf, 10f, Font.NORMAL);

        pdfTitleFont = new Font(bf, FONT_SIZE_15, Font.NORMAL);

        // The four severity fonts match the body font except for these colours.
        criticalFont.setColor(Color.red);
        majorFont.setColor(new Color(255, 100, 0));
        minorFont.setColor(Color.ORANGE);
        warningFont.setColor(Color.BLUE);
    }

    /**
     * 初始化文档参数
     */
    private Document initDoc() {
        // The page size depends on the column count. Fewer than 11 columns gives A4 with docWidth
        // 595. Fewer than MAX_EXTABLE_SIZE gives A2 with docWidth 1191. Otherwise A1 with 1684.
        // For example, 5 columns gives A4, so createPdf later sees height 842 and keeps A4.
        Document doc;
        int extablesize = headList.size();
        if (extablesize < MID_EXTABLE_SIZE) {
            // 设置自适应页面大小
            doc = new Document(PageSize.A4,
                    MARGIN, MARGIN, MARGIN, MARGIN);
            docWidth = MIN_DOCWIDTH;
        } else if (extablesize < MAX_EXTABLE_SIZE) {
            // 设置自适应页面大小
            doc = new Document(PageSize.A2,
                    MARGIN, MARGIN, MARGIN, MARGIN);
            docWidth = MID_DOCWIDTH;
        } else {
            doc = new Document(PageSize.A1,
                    MARGIN, MARGIN, MARGIN, MARGIN);
            docWidth = MAX_DOCWIDTH;
        }
        return doc;
    }
}
