/*
 * Reads key/value settings for report export from a properties file under the application root.
 * The file is loaded once, in a static block when the class loads, into a shared Properties
 * object. Lookups then go through getProperty on the single instance.
 */
package com.ralledor.framework.report.dto;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class ExportReportConfigManager {
    private static final UTrafficLogger logger =
            UTrafficLoggerFactory.getLogger(ExportReportConfigManager.class);
    private static final String FILENAME = "reportCfg.properties";
    /**
     * The path is the application root joined with fixed folder names and the file name, using the
     * platform path separator.
     */
    private static final String EXPORTREPORTCONFIG = DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator + "utraffic_report" + File.separator + "com.utraffic.app.report" + File.separator + "config" + File.separator + FILENAME;
    private static ExportReportConfigManager instance = new ExportReportConfigManager();
    private static Properties properties = new Properties();
    private static final Object LOCK = new Object();

    static {
        // If the file cannot be opened or read, the error is logged and the properties stay empty,
        // so every later lookup returns null.
        try (InputStream fis = Files.newInputStream(Paths.get(EXPORTREPORTCONFIG))) {
            properties.load(fis);
        } catch (IOException e) {
            logger.error("properties loacd failed,file can't finded:{}", FILENAME);
        }
    }

    private ExportReportConfigManager() {

    }

    public static ExportReportConfigManager getInstance() {
        synchronized (LOCK) {
            // The instance is created eagerly at class load, so this returns that same object.
            return instance == null ? new ExportReportConfigManager() : instance;
        }
    }

    public String getProperty(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        if (properties == null || properties.isEmpty()) {
            logger.error("export config is empty,pls check");
            return null;
        } else {
            // A missing key gives null here.
            return (String) properties.get(key);
        }
    }
}
