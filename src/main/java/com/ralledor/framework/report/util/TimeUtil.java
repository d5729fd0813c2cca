/*
 * Loads report time-display settings, stored as a JSON string map under "timeCookieMap" in a Redis
 * map, and turns them into a TimeFormatUtil. Both methods read the store again on every call.
 */
package com.ralledor.framework.report.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.redis.oper.MapOper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.utraffic.cbb.common.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class TimeUtil {
    
    private static final MapOper<byte[]> PROXY = new MapOper<>("reportrdb", "reportrdb");

    private TimeUtil() {
        
    }
    
    /**
     * Fixes the Map<String, String> target type for JsonUtil's generic deserialization.
     */
    private final static class MapReference extends TypeReference<Map<String, String>> {
        
    }
    
    public static String getFormatTime(long time) throws ServiceException {
        try {
            List<byte[]> mapStr = PROXY.get("timeCookieMap", byte[].class, "timeCookieMap");
            // Only the first returned value is decoded. An empty list or invalid JSON throws here
            // and, like any Throwable, is rethrown as a ServiceException carrying just the
            // message.
            Map<String, String> cookieMap = JsonUtil.fromJson(new String(mapStr.get(0), StandardCharsets.UTF_8), new MapReference());
            TimeFormatUtil timeFormat = TimeFormatUtil.fromMap(cookieMap);
            return timeFormat.formatUTC(time);
        } catch (Throwable e) {
            throw new ServiceException(e.getMessage());
        }
    }
    
    public static TimeFormatUtil getFormatTimeUtil() throws ServiceException {
        try {
            List<byte[]> mapStr = PROXY.get("timeCookieMap", byte[].class, "timeCookieMap");
            Map<String, String> cookieMap = JsonUtil.fromJson(new String(mapStr.get(0), StandardCharsets.UTF_8), new MapReference());
            return TimeFormatUtil.fromMap(cookieMap);
        } catch (Throwable e) {
            throw new ServiceException(e.getMessage());
        }
    }
}
