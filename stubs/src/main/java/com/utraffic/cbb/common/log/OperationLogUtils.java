/*
 * Stand-in for the platform's operation log: writes each entry as one line to the
 * "OperationLog" SLF4J logger instead of the platform's audit store.
 */
package com.utraffic.cbb.common.log;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OperationLogUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("OperationLog");

    private OperationLogUtils() {
    }

    public static void writeLogString(HttpServletRequest request, LogLevel level, String source, String target,
        String operation, String detail, LogResult result) {
        String user = request == null ? null : request.getRemoteUser();
        String host = request == null ? null : request.getRemoteAddr();
        LOGGER.info("level={} user={} host={} source={} target={} operation={} detail={} result={}", level, user,
            host, source, target, operation, detail, result);
    }
}
