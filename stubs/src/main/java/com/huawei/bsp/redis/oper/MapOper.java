/*
 * Stand-in for the platform's Redis MapOper: reads hash fields through Jedis from the Redis server
 * at the report.redis.host and report.redis.port system properties (default localhost:6379).
 * The service and database names given to the constructor name the platform's Redis instance and
 * pick nothing here.
 */
package com.huawei.bsp.redis.oper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

public class MapOper<T> {

    public MapOper(String serviceName, String dbName) {
    }

    public List<T> get(String key, Class<T> type, String... fields) {
        byte[][] names = new byte[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getBytes(StandardCharsets.UTF_8);
        }
        List<T> values = new ArrayList<>();
        try (Jedis jedis = new Jedis(System.getProperty("report.redis.host", "localhost"),
            Integer.getInteger("report.redis.port", 6379))) {
            for (byte[] value : jedis.hmget(key.getBytes(StandardCharsets.UTF_8), names)) {
                values.add(type.cast(value));
            }
        }
        return values;
    }
}
