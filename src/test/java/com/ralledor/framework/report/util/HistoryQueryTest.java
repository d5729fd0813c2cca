/*
 * Queries history data through the local REST stub, which is started once for the class.
 * LastestTimeUtil gives the newest timestamp for a resource type and period. HistoryDQConvertUtil
 * and HistoryDQService run row queries built from two request models. The results are checked for
 * grouping by time, ordering and conversion by ModelConvertUtil. The tested failures, covering bad
 * input, unknown data, an unreachable server and null requests, all surface as ServiceException.
 */
package com.ralledor.framework.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.PlatformRest;
import com.ralledor.framework.report.service.HistoryDQService;
import com.sun.net.httpserver.HttpServer;
import com.utraffic.cbb.data.history.HistoryDataReq;
import com.utraffic.cbb.data.history.RecordRange;
import com.utraffic.cbb.data.history.Result;
import com.utraffic.cbb.dataquery.history.req.Column;
import com.utraffic.cbb.dataquery.history.req.Order;
import com.utraffic.cbb.dataquery.history.req.Range;
import com.utraffic.cbb.dataquery.history.req.Request;
import com.utraffic.cbb.dataquery.history.resp.HistoryDQResponse;
import com.utraffic.cbb.dataquery.history.resp.ResultExt;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HistoryQueryTest {

    private static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = PlatformRest.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Builds an Order on one named column with type asc or desc.
     */
    private static Order orderBy(String column, String type) {
        Column col = new Column();
        col.setName(column);
        Order order = new Order();
        order.setColumn(col);
        order.setType(type);
        return order;
    }

    @Test
    void latestTimeIsTheNewestForSpecAndPeriod() throws Exception {
        // The values come from the stub's data; minute and hour periods give different newest
        // times for the same type.
        assertEquals(1767262500000L, LastestTimeUtil.getLatestDateTime("1001", "m"));
        assertEquals(1767265200000L, LastestTimeUtil.getLatestDateTime("1001", "h"));
    }

    @Test
    void latestTimeErrorsEndInServiceException() throws Exception {
        // A non-numeric type, the period 2h and the unknown type 3003 each fail.
        assertThrows(ServiceException.class, () -> LastestTimeUtil.getLatestDateTime("10a1", "m"));
        assertThrows(ServiceException.class, () -> LastestTimeUtil.getLatestDateTime("1001", "2h"));
        assertThrows(ServiceException.class, () -> LastestTimeUtil.getLatestDateTime("3003", "m"));
        // unreachable points the base URL away from the stub. The finally block sets
        // report.rest.base.url back to the stub's port, so later tests still reach it.
        PlatformRest.unreachable();
        try {
            assertThrows(ServiceException.class, () -> LastestTimeUtil.getLatestDateTime("1001", "m"));
        } finally {
            System.setProperty("report.rest.base.url", "http://localhost:" + server.getAddress().getPort());
        }
    }

    @Test
    void requestQueryReturnsTheMatchingRowsInOrder() throws Exception {
        Request request = new Request();
        request.setType("1001");
        request.setPeriod("15");
        request.setStartTime(1767261600000L);
        request.setEndTime(1767262500000L);
        request.setIndicators(List.of("101"));
        request.setProperties(List.of("name"));
        request.setOrder(orderBy("101", "desc"));
        Range range = new Range();
        range.setStart(0);
        range.setEnd(1);
        request.setRange(range);

        HistoryDQResponse response = HistoryDQService.qryHistoryData(HistoryDQConvertUtil.convertRequest(request));

        List<ResultExt> results = response.getResults();
        // Two time buckets come back. The descending order on 101 puts r2, with 9.25, first in the
        // first bucket.
        assertEquals(2, results.size());
        assertEquals("r2", results.get(0).getRows().get(0).getResId());
        assertEquals(Map.of("101", 9.25), results.get(0).getRows().get(0).getData());
        assertEquals(Map.of("name", "Router 2"), results.get(0).getRows().get(0).getInventory());
        assertEquals(1767262500000L, results.get(1).getTime());

        // resultConvert keeps the second bucket's time and rows, with r1 at 4.0.
        Result converted = ModelConvertUtil.resultConvert(results.get(1));
        assertEquals(1767262500000L, converted.getTime());
        assertEquals("r1", converted.getRows().get(0).getResId());
        assertEquals(Map.of("101", 4.0), converted.getRows().get(0).getData());
    }

    @Test
    void historyDataRequestQueriesTheWindow() throws Exception {
        HistoryDataReq request = new HistoryDataReq();
        request.setType("1001");
        request.setPeriod("15");
        request.setStartTime(1767261600000L);
        // Start equals end, so only one time bucket comes back. The ascending order on 102 puts r2
        // before r1.
        request.setEndTime(1767261600000L);
        request.setOrder(orderBy("102", "asc"));
        RecordRange range = new RecordRange();
        range.setStart(0);
        range.setEnd(10);
        request.setRange(range);

        List<ResultExt> results = HistoryDQService.qryHistoryData(HistoryDQConvertUtil.convertRequest(request)).getResults();

        assertEquals(1, results.size());
        assertEquals(List.of("r2", "r1"),
            List.of(results.get(0).getRows().get(0).getResId(), results.get(0).getRows().get(1).getResId()));
        assertEquals("South", results.get(0).getRows().get(0).getInventory().get("site"));
    }

    @Test
    void nullRequestsEndInServiceException() {
        assertThrows(ServiceException.class, () -> HistoryDQConvertUtil.convertRequest((Request) null));
        assertThrows(ServiceException.class, () -> HistoryDQConvertUtil.convertRequest((HistoryDataReq) null));
        assertThrows(ServiceException.class,
            () -> HistoryDQService.qryHistoryData((com.utraffic.cbb.dataquery.history.req.HistoryDQRequest) null));
        // A null result converts to an empty row list rather than throwing.
        assertEquals(0, ModelConvertUtil.resultConvert(null).getRows().size());
    }
}
