/*
 * Stand-in for the platform's baize ZipUtils: zips a file, or a folder's files, into one archive.
 * With includeBaseDir, entry names start with the source folder's own name.
 */
package com.huawei.baize.base.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    public static void zipFiles(String srcPath, String zipPath, boolean includeBaseDir) throws IOException {
        Path src = Paths.get(srcPath).toAbsolutePath();
        Path zip = Paths.get(zipPath).toAbsolutePath();
        Path base = Files.isDirectory(src) && !includeBaseDir ? src : src.getParent();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(src)) {
            files = walk.filter(Files::isRegularFile).filter(p -> !p.equals(zip)).collect(Collectors.toList());
        }
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
            for (Path file : files) {
                zos.putNextEntry(new ZipEntry(base.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zos);
                zos.closeEntry();
            }
        }
    }
}
