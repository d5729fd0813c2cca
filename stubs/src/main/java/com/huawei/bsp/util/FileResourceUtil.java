/*
 * Stand-in for the platform's FileResourceUtil: reads the properties file shipped with the main
 * code on the class path under i18n/<language>/<fileName>.
 */
package com.huawei.bsp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class FileResourceUtil {

    private FileResourceUtil() {
    }

    public static Properties getAllI18nProperties(String fileName, String language) {
        Properties properties = new Properties();
        String path = "i18n/" + language + "/" + fileName;
        try (InputStream in = FileResourceUtil.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
        return properties;
    }
}
