/*
 * Tests how ExportTaskManager accepts an export: it checks the caller's handler and parameters,
 * returns the file name at once, and runs the export on a background thread. A process-wide
 * singleton counter tracks tasks while they run. The test handler blocks on a latch, so a test can
 * watch a task while it runs and then release it. Since every test shares the counter, each one
 * takes a snapshot first and waits for the counter to return to it, and the manager is stopped
 * after each test. The folder and status bookkeeping of ExportReportDownLoadService is checked
 * too.
 */
package com.ralledor.framework.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.inf.IExportReportHandler;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTaskManagerTest {

    private final ExportTaskManager manager = new ExportTaskManager();

    /**
     * This singleton is shared across tests and managers, so only differences from a snapshot are
     * asserted.
     */
    private final ExportTaskNumMgmt counts = ExportTaskNumMgmt.getInstance();

    /** A caller's handler: names the file after the report, and waits for the gate while exporting. */
    static class ReportHandler implements IExportReportHandler {

        /**
         * gate holds every export until a test counts it down; running counts the exports that
         * have started, and done maps each fileRoot to its params.
         */
        final CountDownLatch gate = new CountDownLatch(1);

        final AtomicInteger running = new AtomicInteger();

        final ConcurrentHashMap<String, Object> done = new ConcurrentHashMap<>();

        @Override
        public String generateFileName(Object params) {
            return "report_" + ((ExportReportTemplate) params).getReportsName() + ".xls";
        }

        @Override
        public void exportReportData(String fileRoot, Object params) {
            running.incrementAndGet();
            try {
                // The 30 s cap keeps a test that never opens the gate from blocking forever, and
                // the interrupt flag is restored if the wait is interrupted.
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            done.put(fileRoot, params);
        }

        @Override
        public boolean checkParams(Object params) {
            // A missing report name fails this check, which the manager turns into a null result.
            return params instanceof ExportReportTemplate && ((ExportReportTemplate) params).getReportsName() != null;
        }
    }

    /**
     * Builds a template whose resource type sits on the first indicator of its one report
     * content's query condition. The IP interface test queues a fifth task of type 2080 behind
     * four others.
     */
    static ExportReportTemplate params(String reportsName, String resType) {
        XCondition indicator = new XCondition();
        indicator.setResTypeID(resType);
        QueryConditionDto cond = new QueryConditionDto();
        cond.setIcondition(List.of(indicator));
        SingleReportTemplate single = new SingleReportTemplate();
        single.setQueryCondition(cond);
        ExportReportContent content = new ExportReportContent();
        content.setSingleReportTemplate(single);
        ExportReportTemplate template = new ExportReportTemplate();
        template.setReportsName(reportsName);
        template.setExportReportContents(List.of(content));
        return template;
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s in all, then asserts, so a timeout fails the
     * test.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @AfterEach
    void stop() {
        manager.stop();
    }

    @Test
    void addRunsTheHandlerAndCountsReturn() throws Exception {
        int before = counts.getConcurrencyTaskNum();
        ReportHandler handler = new ReportHandler();

        // The name comes back at once while the export runs in the background. The counter rises
        // by one while the export blocks and falls back after the gate opens. done is keyed by the
        // returned name, so the file name is what the handler receives as fileRoot.
        String fileName = manager.add(params("daily", "1001"), handler);

        assertEquals("report_daily.xls", fileName);
        await(() -> handler.running.get() == 1);
        assertEquals(before + 1, counts.getConcurrencyTaskNum());
        handler.gate.countDown();
        await(() -> handler.done.containsKey(fileName));
        await(() -> counts.getConcurrencyTaskNum() == before);
    }

    @Test
    void rejectedTasksGiveNullOrMinusOne() throws Exception {
        ReportHandler handler = new ReportHandler();
        ReportHandler unnamed = new ReportHandler() {
            @Override
            public String generateFileName(Object params) {
                return "";
            }
        };
        int before = counts.getConcurrencyTaskNum();

        // A null report name, a null handler and an empty file name each give null.
        assertNull(manager.add(params(null, "1001"), handler));
        assertNull(manager.add(params("daily", "1001"), null));
        assertNull(manager.add(params("daily", "1001"), unnamed));
        manager.add(params("a", "1001"), handler);
        // With task a still blocked, passing the pre-test count as the third argument makes add
        // answer "-1".
        assertEquals("-1", manager.add(params("b", "1001"), handler, before));
        handler.gate.countDown();
        await(() -> counts.getConcurrencyTaskNum() == before);
    }

    @Test
    void ipInterfaceTasksBeyondFourWaitForTheTimer() throws Exception {
        int before = counts.getConcurrencyTaskNum();
        int ipBefore = counts.getIpInterfaceConcurrencyTaskNum();
        ReportHandler first = new ReportHandler();
        ReportHandler waiting = new ReportHandler();
        // Four tasks of type 2080 start at once; a fifth of that type is counted but held back.
        for (int i = 0; i < 4; i++) {
            manager.add(params("ip" + i, "2080"), first);
        }
        manager.add(params("ip4", "2080"), waiting);
        await(() -> first.running.get() == 4);

        // start() runs the timer. After 1.5 s the fifth task still has not run, because four are
        // still blocked, and it runs only once their gate opens.
        manager.start();
        Thread.sleep(1500);
        assertEquals(0, waiting.running.get());
        assertEquals(before + 5, counts.getConcurrencyTaskNum());
        first.gate.countDown();
        await(() -> waiting.running.get() == 1);
        waiting.gate.countDown();
        await(() -> counts.getConcurrencyTaskNum() == before && counts.getIpInterfaceConcurrencyTaskNum() == ipBefore);
    }

    @Test
    void stoppedManagerTakesNoMoreTasks() {
        // A stopped manager rejects new work with RejectedExecutionException. subTaskNum
        // afterwards lowers the shared counter, on the expectation that the rejected add had
        // already raised it.
        manager.stop();

        assertThrows(RejectedExecutionException.class, () -> manager.add(params("late", "1001"), new ReportHandler()));
        counts.subTaskNum();
    }

    @Test
    void downloadServiceMakesItsFolderAndTracksStatus(@TempDir Path tmp) {
        // start() creates an explicitly set export directory. Without one, it creates a default
        // folder whose path ends with the fixed suffix checked below.
        ExportReportDownLoadService preset = new ExportReportDownLoadService();
        File dir = tmp.resolve("exports").toFile();
        preset.setExportDir(dir.getPath());
        preset.start();
        assertTrue(dir.isDirectory());

        ExportReportDownLoadService service = new ExportReportDownLoadService();
        service.start();
        assertTrue(new File(service.getExportDir()).isDirectory());
        assertTrue(service.getExportDir().endsWith("UtrafficReportWebsite/var/puer_data/report"));
        // Status flags read back as 0 for started and 1 for generated, while unknown and null
        // names give -1.
        service.setFileStatus("a.xls", ExportReportDownLoadService.START_FLAG);
        assertEquals(0, service.getFileStatus("a.xls"));
        service.setFileStatus("a.xls", ExportReportDownLoadService.GENERATE_FLAG);
        assertEquals(1, service.getFileStatus("a.xls"));
        assertEquals(-1, service.getFileStatus("b.xls"));
        assertEquals(-1, service.getFileStatus(null));
    }
}
