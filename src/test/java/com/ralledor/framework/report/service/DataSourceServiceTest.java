/*
 * Exercises DataSourceService against one in-memory source named mem that holds three routers. It
 * checks how query windows are moved in time, how enumerations translate values, and that lookups
 * and analyses are routed by source name. register() runs before every test and registers the same
 * source in three roles: data, time adapter and data unit. Tests then read ds.lastQuery to see the
 * window the service actually passed down to the source. An unregistered name must give empty or
 * null results without throwing.
 */
package com.ralledor.framework.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralledor.framework.report.MemoryDataSource;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompareDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.XCondition;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataSourceServiceTest {

    /**
     * JUnit Jupiter creates a new test instance for each test method, so service and ds start
     * fresh every time and registrations never pile up across tests.
     */
    private final DataSourceService service = new DataSourceService();

    private final MemoryDataSource ds = new MemoryDataSource("mem");

    @BeforeEach
    void register() {
        // With indicator 101 at 3, 9 and 5, a top-two ranking is r2 then r3, and only r1's value
        // can match the enumeration key "3" used below.
        ds.add("r1", "Router 1", "101", 3.0).add("r2", "Router 2", "101", 9.0).add("r3", "Router 3", "101", 5.0);
        service.registDataSource(List.of(ds));
        service.registTimeAdapter(List.of(ds));
        service.registDataUnit(List.of(ds));
    }

    /**
     * Fills any condition subtype with the single indicator 101 on resource type router, plus a
     * period code and a window in epoch milliseconds. The generic return type lets the analysis
     * tests pass AnalyzeDataReqDto and SameCompareReqDto without casts.
     */
    private static <T extends QueryConditionDto> T condition(T cond, String period, long from, long to) {
        XCondition indicator = new XCondition();
        indicator.setId("101");
        indicator.setResTypeID("router");
        cond.setIcondition(List.of(indicator));
        cond.setPeriod(period);
        cond.setDateFrom(from);
        cond.setDateTo(to);
        return cond;
    }

    /**
     * Calendar months are zero-based, hence the Calendar.MARCH style arguments. Milliseconds are
     * cleared so expected and actual instants compare exactly, and both sides use the same default
     * time zone.
     */
    private static long time(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Test
    void periodQueryMovesToTheNewestData() {
        // The newest data sits at 10:15:42, while the minute-period request asks for 10:20 to
        // 10:35, wholly after it. The service is expected to pull the window back so it starts at
        // the minute of the newest data, 10:15:00, and ends at the newest instant itself.
        ds.latestTime = time(2026, Calendar.MARCH, 10, 10, 15, 42);
        QueryConditionDto cond = condition(new QueryConditionDto(), "m",
            time(2026, Calendar.MARCH, 10, 10, 20, 0), time(2026, Calendar.MARCH, 10, 10, 35, 0));

        List<QueryResultDto> data = service.queryData("mem", cond);

        assertEquals(time(2026, Calendar.MARCH, 10, 10, 15, 0), ds.lastQuery.getDateFrom());
        assertEquals(ds.latestTime, ds.lastQuery.getDateTo());
        assertEquals(ds.latestTime, data.get(0).getLatestDate());
        // The moved window yields all three routers.
        assertEquals(3, data.get(0).getData().size());
    }

    @Test
    void monthQueryIsRealignedToTheNewestMonth() {
        // Adds a month period M to the source, with an interval of 2592000 s (30 days) and a
        // history of 12.
        DataPeriod month = new DataPeriod();
        month.setPeriod("M");
        month.setInterval(2592000L);
        month.setHistory(12);
        ds.periods.add(month);
        ds.latestTime = time(2026, Calendar.FEBRUARY, 14, 8, 0, 0);
        QueryConditionDto cond = condition(new QueryConditionDto(), "M",
            time(2026, Calendar.MARCH, 1, 0, 0, 0), time(2026, Calendar.MARCH, 31, 23, 59, 59));

        // With true as the third argument, the March request lies after the newest data of 14
        // February. The window therefore snaps to the whole of February, from 1 Feb 00:00:00 to 28
        // Feb 23:59:59, since 2026 has no 29 February.
        service.queryData("mem", cond, true);

        assertEquals(time(2026, Calendar.FEBRUARY, 1, 0, 0, 0), ds.lastQuery.getDateFrom());
        assertEquals(time(2026, Calendar.FEBRUARY, 28, 23, 59, 59), ds.lastQuery.getDateTo());
    }

    @Test
    void userDefinedQueryIsStampedWithItsWindow() {
        QueryConditionDto cond = condition(new QueryConditionDto(), "h", 1000L, 5000L);
        // A USERDEFINE query keeps its own window: the result is stamped with dateFrom 1000 as its
        // time and dateTo 5000 as its latest date.
        cond.setQueryType("USERDEFINE");

        QueryResultDto result = service.queryData("mem", cond).get(0);

        assertEquals(1000L, result.getTime());
        assertEquals(5000L, result.getLatestDate());
    }

    @Test
    void enumerationsTranslatePropertiesAndIndicators() {
        QueryConditionDto cond = condition(new QueryConditionDto(), "h", 1000L, 5000L);
        cond.setAdaptive(false);
        // Indicator enumerations map a value to a message key, and property enumerations map a
        // property value to one. Values with no entry come out as Unknown. So r1's 3.0 becomes
        // Current Value while r2's 9.0 does not, and only Router 2's showName is translated.
        cond.getIcondition().get(0).setEnumeration(Map.of("3", "com.utraffic.report.anlayse.curValue"));
        XCondition property = new XCondition();
        property.setId("showName");
        property.setEnumeration(Map.of("Router 2", "com.utraffic.report.anlayse.indicator"));
        cond.setPcondition(List.of(property));

        List<ObjectInfo> objects = service.queryData("mem", cond).get(0).getData();

        assertEquals("Current Value", objects.get(0).getIndicators().get("101"));
        assertEquals("Unknown", objects.get(1).getIndicators().get("101"));
        assertEquals("Unknown", objects.get(0).getProperties().get("showName"));
        assertEquals("Indicator", objects.get(1).getProperties().get("showName"));
    }

    @Test
    void notAdaptiveQueryKeepsWindowAndRawValues() {
        ds.latestTime = time(2026, Calendar.MARCH, 10, 10, 15, 42);
        // The window starts one minute after the newest data. queryDataNotAdaptive leaves it there
        // and reports its start as the latest date. It also leaves the enumeration unapplied, so
        // r1 keeps the raw 3.0.
        QueryConditionDto cond = condition(new QueryConditionDto(), "m", ds.latestTime + 60000L, ds.latestTime + 120000L);
        cond.getIcondition().get(0).setEnumeration(Map.of("3", "com.utraffic.report.anlayse.curValue"));

        QueryResultDto result = service.queryDataNotAdaptive("mem", cond).get(0);

        assertEquals(ds.latestTime + 60000L, ds.lastQuery.getDateFrom());
        assertEquals(ds.latestTime + 60000L, result.getLatestDate());
        assertEquals(3.0, result.getData().get(0).getIndicators().get("101"));
    }

    @Test
    void lookupsReachTheRegisteredSource() {
        // The unit entry is put after register() has already registered the source, so
        // getDataUnitConfigs is expected to see the source's current map.
        ds.unitConfigs.put("101", Map.of("bps", new DataUnit()));

        assertEquals(List.of("mem"), service.getAllDataSourceName());
        assertEquals("router", service.getResDescList("mem").get(0).getKey());
        assertEquals("Router 2", service.getResByID("mem", "r2").getName());
        assertEquals("Router 3", service.getResByID("mem", "r3", "model").getName());
        assertEquals(List.of("port"), service.getRelativeRes("mem", "router"));
        assertTrue(service.getDataUnitConfigs("mem").containsKey("101"));
        // The returned CSV path is the target directory joined with the source name.
        assertEquals("/tmp/mem.csv", service.queryDataCSV("mem", new QueryConditionDto(), "/tmp"));
    }

    @Test
    void analysesReturnWhatTheSourceComputed() {
        AnalyzeDataReqDto cond = condition(new AnalyzeDataReqDto(), "h", 7200000L, 10800000L);
        // The top two by indicator 101 out of 3, 9 and 5 are r2 then r3, highest first.
        cond.setTopN(2);

        List<ObjectInfo> top = service.queryAnalyzeTopN("mem", cond).getResult().get(0).getData();
        assertEquals(List.of("r2", "r3"), List.of(top.get(0).getObjID(), top.get(1).getObjID()));

        // The window 7200000 to 10800000 is one hour long, and the previous period's time of
        // 3600000 is its start minus that hour.
        CompareDto ring = service.analyzeRingCompare("mem", cond).getResult().get(1);
        assertEquals(3600000L, ring.getPreTime());
        assertEquals(4.5, ring.getPreIndValue());

        SameCompareReqDto same = condition(new SameCompareReqDto(), "h", 7200000L, 10800000L);
        // For a same-period comparison, the previous window's start is taken from preDateFrom as
        // given.
        same.setPreDateFrom(100L);
        assertEquals(100L, service.analyzeSameCompare("mem", same).getResult().get(0).getPreTime());
        assertEquals(3, service.analyzeIndicatorCompare("mem", cond).getResult().get(0).getData().size());
        assertEquals(3, service.queryAnalyzeGroup("mem", cond).getResult().get(0).getData().size());
        assertEquals(3, service.queryAnalyzeCompare("mem", cond).getResult().get(0).getData().size());
    }

    @Test
    void unknownSourceGivesEmptyResults() {
        // Nothing is registered under none. List lookups return empty lists, getResByID returns an
        // object with a null id, and the CSV call returns an empty string. exportFile returns
        // null, and every analysis returns a wrapper whose result is null, not a null wrapper.
        AnalyzeDataReqDto cond = condition(new AnalyzeDataReqDto(), "h", 0L, 1L);

        assertTrue(service.queryData("none", cond).isEmpty());
        assertTrue(service.queryData("none", cond, false).isEmpty());
        assertTrue(service.queryDataNotAdaptive("none", cond).isEmpty());
        assertTrue(service.query4KTopNData("none", cond, "t", "r").isEmpty());
        assertTrue(service.queryThresholdData("none", List.of()).isEmpty());
        assertTrue(service.getResDescList("none").isEmpty());
        assertTrue(service.getRelativeRes("none", "router").isEmpty());
        assertTrue(service.getPeriod("none").isEmpty());
        assertTrue(service.getDataUnitConfigs("none").isEmpty());
        assertNull(service.getResByID("none", "r1").getObjID());
        assertEquals("", service.queryDataCSV("none", cond, "/tmp"));
        assertNull(service.exportFile("none", null));
        assertNull(service.queryAnalyzeTopN("none", cond).getResult());
        assertNull(service.analyzeRingCompare("none", cond).getResult());
        assertNull(service.analyzeSameCompare("none", new SameCompareReqDto()).getResult());
        assertNull(service.analyzeIndicatorCompare("none", cond).getResult());
        assertNull(service.queryAnalyzeGroup("none", cond).getResult());
        assertNull(service.queryAnalyzeCompare("none", cond).getResult());
    }
}
