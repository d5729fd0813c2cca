package com.ralledor.framework.report.util;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZipUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtils.class);

    private ZipUtils() {

    }

    /**
     * Returns null if filePath does not exist or zipping fails, otherwise a File for zipFilePath. An
     * IOException is logged, not rethrown.
     */
    public static File zip(String filePath, String zipFilePath) {
        File target = null;
        File source = new File(filePath);
        if (source.exists()) {
            target = new File(zipFilePath);
            try {
                com.huawei.baize.base.io.ZipUtils.zipFiles(filePath, zipFilePath, false);
            } catch (IOException e) {
                LOGGER.error("IOException: {}", e.getMessage());
                target = null;
            }

        }
        return target;
    }
}
