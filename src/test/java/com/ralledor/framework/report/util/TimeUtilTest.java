/*
 * Tests how report times are formatted from per-user time settings: the settings are written as
 * JSON into a Redis hash, read back by TimeUtil, or handed straight to TimeFormatUtil.fromMap as a
 * map. Every test runs against a live Redis on localhost:6379, and clear() deletes the hash after
 * each one. One test points the Redis port at a closed socket to show that TimeUtil then fails
 * while CSV exports still format times with their own pattern.
 */
package com.ralledor.framework.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.MemoryDataSource;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.service.Builder;
import com.utraffic.cbb.common.util.JsonUtil;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;

/** Needs the Redis server that .ci/run starts on localhost. */
class TimeUtilTest {

    /**
     * An instant outside New York daylight saving; the client-mode test expects a -05:00 offset
     * for it.
     */
    private static final long WINTER = 1767261600000L;

    /**
     * An instant inside New York daylight saving; in client mode the tests expect -04:00 and a DST
     * mark for it.
     */
    private static final long SUMMER = 1782907200000L;

    @TempDir
    Path tmp;

    /**
     * Builds an insertion-ordered map from alternating name and value arguments; an odd count
     * throws ArrayIndexOutOfBoundsException when pairs[i + 1] is read.
     */
    private static Map<String, String> cookies(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Writes the settings as one JSON string, with the same name for both the hash key and the
     * field, so TimeUtil can pick them up from Redis.
     */
    private static void store(Map<String, String> cookies) {
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.hset("timeCookieMap", "timeCookieMap", JsonUtil.toJson(cookies));
        }
    }

    /**
     * Deletes the hash after each test so that settings stored by one test cannot change the
     * results of the next.
     */
    @AfterEach
    void clear() {
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.del("timeCookieMap");
        }
    }

    @Test
    void storedSettingsFormatTheTime() throws Exception {
        // The zone is stored URL-encoded, as a cookie value would be; the +08:00 in the expected
        // text shows it is decoded before use.
        store(cookies("timemode", "client", "timezone", "Asia%2FShanghai", "format", "yyyy/MM/dd HH:mm:ss ZZ",
            "user_time_a_lang", "en_US"));

        assertEquals("2026/01/01 18:00:00 +08:00", TimeUtil.getFormatTime(WINTER));
        // The static helper and the util instance must give the same text for the same stored
        // settings.
        assertEquals("2026/01/01 18:00:00 +08:00", TimeUtil.getFormatTimeUtil().formatUTC(WINTER));
    }

    @Test
    void clientZoneWithDaylightTimeAndMeridiem() throws Exception {
        Map<String, String> settings = cookies("timemode", "client", "timezone", "America/New_York",
            "format", "yyyy-MM-dd hh:mm:ss aa ZZ", "user_time_a_lang", "en_US");
        assertEquals("2026-07-01 08:00:00 AM -04:00 DST", TimeFormatUtil.fromMap(settings).formatUTC(SUMMER));
        assertEquals("2026-01-01 05:00:00 AM -05:00", TimeFormatUtil.fromMap(settings).formatUTC(WINTER));

        // With both dstOffset and user_time_show_dst set to 0, the summer instant keeps the same
        // clock time but shows the standard offset, with no DST mark.
        settings.put("dstOffset", "0");
        settings.put("user_time_show_dst", "0");
        assertEquals("2026-07-01 08:00:00 AM -05:00", TimeFormatUtil.fromMap(settings).formatUTC(SUMMER));

        // Only the language changes here, so the only difference expected is the meridiem text.
        settings.put("user_time_a_lang", "zh_CN");
        assertEquals("2026-07-01 08:00:00 上午 -05:00", TimeFormatUtil.fromMap(settings).formatUTC(SUMMER));
    }

    @Test
    void badSettingsFallBackToTheDefault() throws Exception {
        // The fallback is a fixed pattern in the JVM default zone, so this expected text is built
        // the same way rather than hard-coded.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(WINTER);

        // The four cases are a format with no time mode, an unknown mode, client mode with no
        // timezone, and server mode, where the given format is kept.
        assertEquals(expected, TimeFormatUtil.fromMap(cookies("format", "yyyy-MM-dd")).formatUTC(WINTER));
        assertEquals(expected, TimeFormatUtil.fromMap(cookies("timemode", "moon", "format", "yyyy MM ZZ"))
            .formatUTC(WINTER));
        assertEquals(expected, TimeFormatUtil.fromMap(cookies("timemode", "client", "format", "yyyy MM ZZ"))
            .formatUTC(WINTER));
        assertEquals(new SimpleDateFormat("yyyy MM").format(WINTER),
            TimeFormatUtil.fromMap(cookies("timemode", "server", "format", "yyyy MM")).formatUTC(WINTER));
    }

    @Test
    void unreachableRedisFailsAndExportsUseTheirOwnFormat() throws Exception {
        store(cookies("timemode", "client", "timezone", "Asia/Shanghai", "format", "yyyy/MM/dd HH:mm:ss"));
        QueryConditionDto cond = new QueryConditionDto();
        cond.setDateFrom(WINTER);
        MemoryDataSource ds = new MemoryDataSource("mem").add("r1", "Router 1", "101", 1.0);
        List<Map<String, String>> names = List.of(Map.of("name", "Name", "p_id", "showName"));
        new Builder("5m", tmp.resolve("redis.csv").toString(), true, "t").buildDataList(ds.queryData(cond, List.of()))
            .buildAllNameMap(names).build("csv").exportFileOut();
        // Index 1 skips the file's first line; the time there is the Shanghai time from the stored
        // settings.
        assertTrue(Files.readAllLines(tmp.resolve("redis.csv")).get(1).contains("2026/01/01 18:00:00"));

        // Port 0 picks a free port; closing the socket leaves nothing listening, so a Redis
        // connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("report.redis.port", Integer.toString(closed.getLocalPort()));
        }
        try {
            assertThrows(ServiceException.class, () -> TimeUtil.getFormatTime(WINTER));
            new Builder("5m", tmp.resolve("own.csv").toString(), true, "t").buildDataList(ds.queryData(cond, List.of()))
                .buildAllNameMap(names).build("csv").exportFileOut();
        } finally {
            // Cleared in finally so that later tests reach the real Redis port again even if an
            // assertion fails.
            System.clearProperty("report.redis.port");
        }
        // The export does not use the Redis settings here: it uses its own pattern in the JVM
        // default zone.
        String own = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ").format(WINTER);
        assertTrue(Files.readAllLines(tmp.resolve("own.csv")).get(1).contains(own));
    }

    @Test
    void reportDataTimeUsesTheSystemZone() {
        // The report data time uses the system zone and its own pattern, whatever is stored in
        // Redis.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z").format(WINTER),
            ExportReportTimeUtils.getReportDataTime(WINTER));
    }
}
