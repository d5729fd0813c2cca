/*
 * Checks the operation-log line that addExportOperationLog writes to standard error, once for a
 * successful export with a file name and once for a failed one without a name. System.err is
 * replaced by an in-memory UTF-8 stream and restored in finally, so a failing call cannot leave
 * the real stream redirected for later tests.
 */
package com.ralledor.framework.report.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class AnalyzeDataExportUtilTest {

    @Test
    void exportOperationLogNamesUserFileAndResult() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteUser("alice");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Auto-flush is on, so every printed line reaches the buffer before it is read.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            AnalyzeDataExportUtil.addExportOperationLog(request, "Traffic.pdf", true);
            // A null name gives the detail "Report Name" without the colon part, as the second
            // assertion expects.
            AnalyzeDataExportUtil.addExportOperationLog(request, null, false);
        } finally {
            System.setErr(old);
        }

        String log = err.toString(StandardCharsets.UTF_8);
        assertTrue(log.contains("user=alice host=127.0.0.1 source=Analysis Report target=Analysis Report "
            + "operation=Export detail=Report Name:Traffic.pdf result=SUCCESSFUL"), log);
        assertTrue(log.contains("detail=Report Name result=FAILURE"), log);
    }
}
