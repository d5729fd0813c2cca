/*
 * Tests the request validators of CheckRequestUtil, which return 1 for an accepted DTO and -1 for
 * a rejected one, and the parsing of a JSON body from an HttpContext. Most tests start from
 * request(), which fills in one indicator, one object r1, a period and a window starting at one
 * hour. They then change one field at a time, so each assertion isolates a single rule.
 */
package com.ralledor.framework.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class CheckRequestUtilTest {

    /**
     * One hour in milliseconds; all windows are written as multiples of it.
     */
    private static final long HOUR = 3600000L;

    /**
     * Wraps a POST body in a mock servlet request, so getRequestDtoFromContext reads it the way it
     * reads a real call.
     */
    private static HttpContext context(String body) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/analyze");
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        return new HttpContext(request);
    }

    /**
     * The generic type lets the same setup serve AnalyzeDataReqDto and its subtype
     * SameCompareReqDto. The window runs from HOUR to HOUR + span, so a span of 0 gives an empty
     * window.
     */
    private static <T extends AnalyzeDataReqDto> T request(T request, String period, long span) {
        XCondition indicator = new XCondition();
        indicator.setId("101");
        indicator.setResTypeID("1001");
        request.setIcondition(List.of(indicator));
        request.setPeriod(period);
        request.setDateFrom(HOUR);
        request.setDateTo(HOUR + span);
        request.setObjList(List.of("r1"));
        return request;
    }

    @Test
    void bodyIsSanitizedAndBound() {
        // The body uses single quotes and a trailing comma and still binds. The assertions show
        // res_obj_id landing in objList and the indicator's res_type_id coming back as resType.
        SameCompareReqDto same = CheckRequestUtil.getRequestDtoFromContext(context("{'period': 'h', 'curDateFrom': 10, "
            + "'res_obj_id': ['r1'], 'iCondition': [{'id': '101', 'res_type_id': '1001'}],}"), SameCompareReqDto.class);
        AnalyzeDataReqDto group = CheckRequestUtil.getRequestDtoFromContext(
            context("{\"groupBy\": [\"site\"], \"obj_topn\": 5}"), AnalyzeDataReqDto.class);

        assertEquals("h", same.getPeriod());
        assertEquals(10L, same.getCurDateFrom());
        assertEquals(List.of("r1"), same.getObjList());
        assertEquals("1001", same.getResType());
        assertEquals(List.of("site"), group.getGroupBy());
        assertEquals(5, group.getTopN());
        // A JSON array instead of an object gives null rather than an exception.
        assertNull(CheckRequestUtil.getRequestDtoFromContext(context("[1, 2]"), AnalyzeDataReqDto.class));
    }

    @Test
    void periodsLimitTheQueryWindow() {
        // For period 5m, exactly 12 hours is accepted and one millisecond more is rejected, so the
        // limit is inclusive.
        assertEquals(1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "5m", 12 * HOUR)));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "5m", 12 * HOUR + 1)));
        // A fractional minute period with a window just over one hour is rejected.
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "0.5m", HOUR + 1)));
        // Period d accepts a 31-day window, while period w rejects 169 days.
        assertEquals(1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "d", 31 * 24 * HOUR)));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "w", 169 * 24 * HOUR)));
        // An unknown period, 0m, a blank period, a zero-length window and a null DTO are all
        // rejected.
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "xyz", 25 * HOUR)));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "0m", HOUR)));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), " ", HOUR)));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(request(new AnalyzeDataReqDto(), "h", 0)));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeDataReqDto(null));
    }

    @Test
    void sameCompareNeedsEqualWindowsOneObjectAndOneIndicator() {
        // A span of 0 does not matter here because this check works on the cur and pre windows,
        // which are both one hour long. On acceptance, dateTo is set from curDateTo, which is 26
        // hours.
        SameCompareReqDto same = request(new SameCompareReqDto(), "h", 0);
        same.setCurDateFrom(25 * HOUR);
        same.setCurDateTo(26 * HOUR);
        same.setPreDateFrom(HOUR);
        same.setPreDateTo(2 * HOUR);
        assertEquals(1, CheckRequestUtil.checkSameCompareReqDto(same));
        assertEquals(26 * HOUR, same.getDateTo());

        // The previous window becomes two hours against a one-hour current window and is rejected.
        // It is restored before the next case, so each rejection has a single cause.
        same.setPreDateTo(3 * HOUR);
        assertEquals(-1, CheckRequestUtil.checkSameCompareReqDto(same));
        same.setPreDateTo(2 * HOUR);
        same.setObjList(List.of("r1", "r2"));
        assertEquals(-1, CheckRequestUtil.checkSameCompareReqDto(same));
        same.setObjList(List.of("r1"));
        same.setIcondition(List.of(new XCondition(), new XCondition()));
        assertEquals(-1, CheckRequestUtil.checkSameCompareReqDto(same));
    }

    @Test
    void objectAndConditionCounts() {
        AnalyzeDataReqDto one = request(new AnalyzeDataReqDto(), "h", HOUR);
        AnalyzeDataReqDto two = request(new AnalyzeDataReqDto(), "h", HOUR);
        two.setObjList(List.of("r1", "r2"));
        AnalyzeDataReqDto eleven = request(new AnalyzeDataReqDto(), "h", HOUR);
        eleven.setObjList(Collections.nCopies(11, "r"));

        // Ring and indicator comparisons accept only one object. Analyze comparison accepts two
        // objects and rejects eleven. Indicator comparison also rejects a null indicator list.
        assertEquals(1, CheckRequestUtil.checkRingCompareReqDto(one));
        assertEquals(-1, CheckRequestUtil.checkRingCompareReqDto(two));
        assertEquals(1, CheckRequestUtil.checkIndicatorCompareReqDto(one));
        assertEquals(-1, CheckRequestUtil.checkIndicatorCompareReqDto(two));
        assertEquals(1, CheckRequestUtil.checkAnalyzeCompareReqDto(two));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeCompareReqDto(eleven));
        one.setIcondition(null);
        assertEquals(-1, CheckRequestUtil.checkIndicatorCompareReqDto(one));
    }

    @Test
    void topNAndGroupRules() {
        AnalyzeDataReqDto topN = request(new AnalyzeDataReqDto(), "h", HOUR);
        // With no object list, topN 1000 is accepted while 1001 and 0 are rejected. Thirty objects
        // pass, thirty-one fail, and an empty orders list fails.
        topN.setObjList(null);
        topN.setTopN(1000);
        topN.setOrders(List.of(new SortOrders()));
        assertEquals(1, CheckRequestUtil.checkAnalyzeTopNReqDto(topN));
        topN.setTopN(1001);
        assertEquals(-1, CheckRequestUtil.checkAnalyzeTopNReqDto(topN));
        topN.setTopN(0);
        assertEquals(-1, CheckRequestUtil.checkAnalyzeTopNReqDto(topN));
        topN.setObjList(Collections.nCopies(31, "r"));
        assertEquals(-1, CheckRequestUtil.checkAnalyzeTopNReqDto(topN));
        topN.setObjList(Collections.nCopies(30, "r"));
        assertEquals(1, CheckRequestUtil.checkAnalyzeTopNReqDto(topN));
        topN.setOrders(List.of());
        assertEquals(-1, CheckRequestUtil.checkAnalyzeTopNReqDto(topN));

        AnalyzeDataReqDto group = request(new AnalyzeDataReqDto(), "h", HOUR);
        // Without groupBy the request is rejected; a single group key is enough to pass.
        assertEquals(-1, CheckRequestUtil.checkAnalyzeGroupReqDto(group));
        group.setGroupBy(List.of("site"));
        assertEquals(1, CheckRequestUtil.checkAnalyzeGroupReqDto(group));
    }
}
