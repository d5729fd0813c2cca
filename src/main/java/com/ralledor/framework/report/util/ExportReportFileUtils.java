/*
 * Static helpers for report export files. They build timestamps for file names, marked with a DST
 * suffix during daylight time in the default time zone, and split names into prefix, suffix and
 * time part. They also prepare or delete directories, decode and check Base64 images, reject file
 * names with forbidden characters, test whether text is numeric, and put a tab in front of values
 * that begin with special characters.
 */
package com.ralledor.framework.report.util;

import com.huawei.baize.base.io.FileUtils;
import com.huawei.baize.base.string.StringConvertUtils;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class ExportReportFileUtils {
    private static final Logger logger = OssLogFactory.getLogger(ExportReportFileUtils.class);
    private static final String PATTERN = "yyyyMMddHHmmss";


    /**
     * 获取当前的时间戳
     *
     * @return
     */
    public static String getReportNameTime() {
        Date date = new Date();
        boolean isContainDayLight = isContainDayLight(date);
        logger.warn("isContainDayLight = {}", isContainDayLight);
        SimpleDateFormat format = new SimpleDateFormat(
                PATTERN, Locale.ROOT);
        // Gives 14 digits in the default time zone, with "DST" appended when that zone is in
        // daylight time at this instant.
        return isContainDayLight ? format.format(date) + "DST" : format.format(date);
    }

    /**
     * 传入时间戳返回字符串格式的时间
     *
     * @param date
     * @return
     */
    public static String formatDate(long date) {
        Date time = new Date(date);
        boolean isContainDayLight = isContainDayLight(time);
        logger.warn("isContainDayLight = {}", isContainDayLight);
        SimpleDateFormat format = new SimpleDateFormat(
                PATTERN, Locale.ROOT);
        return isContainDayLight ? format.format(time) + "DST" : format.format(time);
    }

    /**
     * Checks against the JVM default time zone, so the same instant can be marked differently on
     * hosts in other zones.
     */
    private static boolean isContainDayLight(Date date) {
        return TimeZone.getDefault().inDaylightTime(date);
    }

    /**
     * 多个字符串用下划线合成一个字符串
     *
     * @param pathParams
     * @return
     */
    public static String mergeStrByUnderline(String... pathParams) {
        // Joins the parts with "_" as separators.
        return StringConvertUtils.arrayToString(pathParams, "_");
    }


    /**
     * 获得文件后缀名
     *
     * @param fileName
     * @return
     */
    public static String getSuffix(String fileName) {
        // For "report_1.pdf" this returns "pdf"; a name without a dot is returned whole.
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }


    /**
     * 获得文件前缀名
     *
     * @param fileName
     * @return
     */
    public static String getPreffix(String fileName) {
        // The name must contain a dot; otherwise substring receives -1 and throws.
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    /**
     * 获取文件名中的时间部分
     *
     * @param fileName
     * @return
     */
    public static String getExportTimeStr(String fileName) {
        // For "a_b_123.xlsx" this returns "123". The last '_' must come before the last '.'.
        int last = fileName.lastIndexOf('.');
        int start = fileName.lastIndexOf("_");
        return fileName.substring(start + 1, last);
    }

    /**
     * 路径检测
     *
     * @param path
     * @return
     */
    public static boolean checkPath(String path) {
        // The single-argument form always clears an existing path first.
        return checkPath(path, true);
    }

    /**
     * 路径检测
     *
     * @param Path
     * @param deleteDir
     * @return
     */
    public static boolean checkPath(String Path, boolean deleteDir) {

        // NFKC folds compatibility forms, for example full-width letters, into their plain forms
        // before the path is used.
        String pathTemp = Normalizer.normalize(Path, Normalizer.Form.NFKC);
        File f = new File(pathTemp);
        boolean result;
        if (deleteDir) {
            // 给定路径存在，则先删除已存在的文件或目录
            if (f.exists() && !deleteFile(f)) {
                logger.error("delete existed dir failed");
                return false;
            }
            // 创建指定目录
            result = f.mkdirs();
            if (!result) {
                logger.error("make dir or file failed.");
                return false;
            }
        } else {
            if (!f.exists()) {
                // Also counts it a success when the directory appears between the check and
                // mkdirs.
                result = f.mkdirs() || f.exists();
                if (!result) {
                    logger.error("make dir or file failed.");
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * 删除文件
     *
     * @param path
     * @return true for success
     */
    public static boolean clearFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // File.delete fails on a non-empty directory, so this method suits single files.
            boolean deleted = file.delete();
            if (!deleted) {
                logger.error("file exist and can't be deleted, export failed.");
                return false;
            }
        }
        return true;
    }

    /**
     * <删除指定的文件或目录>
     *
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        try {
            FileUtils.deleteRecursive(file.toPath());
        } catch (IOException e) {
            logger.error("failed to delete");
            return false;
        }
        return true;
    }

    /**
     * 将Base64编码的字符串转换为bufferedImage
     *
     * @param imageStr
     * @return bufferedImage
     */
    public static BufferedImage getBufferedImage(String imageStr) {
        BufferedImage bufferedImage = null;
        // 获取图片输入流
        if (imageStr != null && !imageStr.isEmpty()) {
            byte[] decodedImg = Base64.decodeBase64(imageStr);
            try (ByteArrayInputStream bais = new ByteArrayInputStream(decodedImg)) {
                ImageIO.setUseCache(false);
                // 获取输出图片文件
                bufferedImage = ImageIO.read(bais);
            } catch (IOException e) {
                // ImageIO.read returns null for bytes it cannot decode as an image, so the result
                // can be null even without this exception.
                logger.error("table image get failed:{}", imageStr);
            }
        }
        return bufferedImage;
    }

    /**
     * 检测文件名是否合法
     *
     * @param fileName
     * @return
     */
    public static boolean isInvalidFileName(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return true;
        }
        String fn = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        // The forbidden characters are / ; * ? " ' < > : | and backslash. Because the name is
        // normalised first, their full-width forms are caught too.
        String forbidenChar = "[/;\\*\\?\"'<>:|\\\\]";
        // 含有特殊字符
        Pattern p = Pattern.compile(forbidenChar);
        Matcher m = p.matcher(fn);
        // 包含非法字符, 返回true
        return m.find();
    }

    /**
     * 校验Base64图片
     *
     * @param base64Str
     * @return
     */
    public static boolean isImageFromBase64(String base64Str) {
        ImageIO.setUseCache(false);
        boolean flag = false;
        try {
            BufferedImage bufImg = ImageIO.read(new ByteArrayInputStream(Base64.decodeBase64(base64Str)));
            // True only when ImageIO can decode the bytes into an image.
            if (bufImg == null) {
                return flag;
            }
            flag = true;
        } catch (IOException e) {
            logger.error("check image failed:{}", e.getMessage());
        }
        return flag;
    }

    /**
     * 校验字符串是否为数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        } else {
            // For example, "12.5", "-3", "1e5" and "-2.5E+3" match, while ".5" and "1." do not.
            Pattern patternFloat = Pattern.compile("\\d+\\.\\d+$|-\\d+\\.\\d+$");// 小数
            Pattern patternInt = Pattern.compile("^\\d+$|-\\d+$");// 纯数字
            // 支持科学计数法
            Pattern patternScientific = Pattern.compile("^((-?\\d+\\.?\\d*)[Ee]{1}([+-]?\\d+))$");
            Matcher floatMatcher = patternFloat.matcher(str);
            Matcher intMatcher = patternInt.matcher(str);
            Matcher scientificMatcher = patternScientific.matcher(str);

            return floatMatcher.matches() || intMatcher.matches() || scientificMatcher.matches();
        }
    }

    /**
     * 如果以特殊字符开头, 在前面加制表符
     *
     * @param value
     * @return
     */
    public static String translate(String value) {
        // Null, "--" and values starting with "[" pass through unchanged.
        if (value == null || "--".equals(value) || value.startsWith("[")) {
            return value;
        }
        // Matches one or more leading characters that are neither CJK ideographs in U+4E00 to
        // U+9FA5 nor word characters. For example, "=SUM(A1)" and "-5" match, but "abc" does not.
        Pattern patten = Pattern.compile("^[^\\u4e00-\\u9fa5\\w]+");
        String inputValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
        if (patten.matcher(inputValue).find()) {
            // The tab is added to the original value, not the normalised one.
            return "\t" + value;
        }
        return value;
    }
}
