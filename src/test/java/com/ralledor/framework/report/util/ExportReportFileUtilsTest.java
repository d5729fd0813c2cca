/*
 * Covers the file helpers used by report export: preparing directories, deleting trees, joining
 * names with underscores, decoding Base64 images and zipping a folder. Every test works inside a
 * JUnit temporary directory, so the files it creates are removed after each test.
 */
package com.ralledor.framework.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportReportFileUtilsTest {

    /**
     * JUnit injects a fresh directory for each test.
     */
    @TempDir
    Path tmp;

    @Test
    void checkPathKeepsOrClearsAndDeleteFileRemovesTree() throws Exception {
        File dir = tmp.resolve("a/b").toFile();
        // checkPath creates the missing parents a/b and returns true. With false it keeps existing
        // contents; with true it empties the directory but keeps the directory itself.
        assertTrue(ExportReportFileUtils.checkPath(dir.getPath(), false));
        File kept = new File(dir, "kept.txt");
        Files.writeString(kept.toPath(), "x");

        assertTrue(ExportReportFileUtils.checkPath(dir.getPath(), false));
        assertTrue(kept.exists());
        assertTrue(ExportReportFileUtils.checkPath(dir.getPath(), true));
        assertTrue(dir.isDirectory());
        assertFalse(kept.exists());

        Files.writeString(new File(dir, "c.txt").toPath(), "x");
        // deleteFile removes a non-empty tree, and returns false when the path does not exist.
        assertTrue(ExportReportFileUtils.deleteFile(tmp.resolve("a").toFile()));
        assertFalse(tmp.resolve("a").toFile().exists());
        assertFalse(ExportReportFileUtils.deleteFile(tmp.resolve("missing").toFile()));
    }

    @Test
    void namesAreJoinedWithUnderlines() {
        assertEquals("Traffic_TopN_20260101", ExportReportFileUtils.mergeStrByUnderline("Traffic", "TopN", "20260101"));
    }

    @Test
    void base64ImagesAreReadAndChecked() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 7x3 PNG decodes to an image whose width of 7 is checked. Base64 of non-image
        // bytes gives null and false instead.
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "PNG", png);
        String image = Base64.encodeBase64String(png.toByteArray());
        String text = Base64.encodeBase64String("not an image".getBytes());

        assertEquals(7, ExportReportFileUtils.getBufferedImage(image).getWidth());
        assertTrue(ExportReportFileUtils.isImageFromBase64(image));
        assertNull(ExportReportFileUtils.getBufferedImage(text));
        assertFalse(ExportReportFileUtils.isImageFromBase64(text));
    }

    @Test
    void zipPacksTheFolderFilesOrGivesNullWhenItCannot() throws Exception {
        File dir = tmp.resolve("parts").toFile();
        assertTrue(dir.mkdirs());
        Files.writeString(new File(dir, "p-1.xls").toPath(), "one");
        Files.writeString(new File(dir, "p-2.xls").toPath(), "two");

        // Entries are stored as plain file names with no folder prefix; the names are sorted
        // because entry order is not what is being checked.
        File zip = ZipUtils.zip(dir.getPath(), tmp.resolve("p.zip").toString());

        assertNotNull(zip);
        try (ZipFile zf = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            zf.stream().forEach(e -> names.add(e.getName()));
            Collections.sort(names);
            assertEquals(List.of("p-1.xls", "p-2.xls"), names);
            assertEquals("two", new String(zf.getInputStream(zf.getEntry("p-2.xls")).readAllBytes()));
        }
        // A missing source folder, or a target whose parent folder is missing, gives null rather
        // than an exception.
        assertNull(ZipUtils.zip(tmp.resolve("none").toString(), tmp.resolve("n.zip").toString()));
        assertNull(ZipUtils.zip(dir.getPath(), tmp.resolve("missing/p.zip").toString()));
    }
}
