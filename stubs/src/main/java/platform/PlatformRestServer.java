/*
 * Stand-in for the platform's REST services that the report code calls: the data-time service,
 * the history data service and the supported-indicator service. It listens on localhost and
 * computes every answer from the JSON data file it is given:
 *
 *   {"history": [{"resSpecType": "1001", "period": "15", "time": 1767261600000, "resId": "r1",
 *                 "data": {"101": 3.5}, "inventory": {"name": "Router 1"}}, ...],
 *    "supportedInd": {"4KInterface": {"supported": [10001, 10003]}, ...}}
 *
 * Run: PlatformRestServer <port> <data file>
 */
package platform;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.utraffic.cbb.dataquery.history.req.HistoryDQRequest;
import com.utraffic.cbb.dataquery.history.resp.HistoryDQResponse;
import com.utraffic.cbb.dataquery.history.resp.ResultExt;
import com.utraffic.cbb.dataquery.history.resp.RowExt;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformRestServer {

    /** Rows answered per history page; a longer answer carries the next page's token. */
    static final int PAGE_SIZE = 1000;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern DATA_TIME =
        Pattern.compile("/rest/utraffic/svc-calculator/v1/datatime/resspecid/([^/]+)/period/([^/]+)");

    private final List<Map<String, Object>> history;

    private final Object supportedInd;

    @SuppressWarnings("unchecked")
    private PlatformRestServer(File dataFile) throws IOException {
        Map<String, Object> data = MAPPER.readValue(dataFile, Map.class);
        this.history = (List<Map<String, Object>>) data.getOrDefault("history", new ArrayList<>());
        this.supportedInd = data.getOrDefault("supportedInd", new LinkedHashMap<>());
    }

    /** Starts the server on the loopback address; port 0 picks a free one. */
    public static HttpServer start(int port, File dataFile) throws IOException {
        PlatformRestServer services = new PlatformRestServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rest/utraffic/svc-calculator/v1/datatime/", services::dataTime);
        server.createContext("/rest/perfolapservice/v2/historydata/datas", services::historyData);
        server.createContext("/rest/utraffic/srv/monitorinstance/indicatormgr/querySupportedInd",
            exchange -> reply(exchange, 200, MAPPER.writeValueAsString(services.supportedInd)));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("platform REST stand-in on http://localhost:" + server.getAddress().getPort());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The newest time held for a spec type and period, or 404 when none is held. */
    private void dataTime(HttpExchange exchange) throws IOException {
        Matcher m = DATA_TIME.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            reply(exchange, 404, "");
            return;
        }
        long latest = -1;
        for (Map<String, Object> row : history) {
            if (m.group(1).equals(String.valueOf(row.get("resSpecType")))
                && m.group(2).equals(String.valueOf(row.get("period")))) {
                latest = Math.max(latest, ((Number) row.get("time")).longValue());
            }
        }
        reply(exchange, latest < 0 ? 404 : 200, latest < 0 ? "" : Long.toString(latest));
    }

    private void historyData(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        HistoryDQRequest request = MAPPER.readValue(exchange.getRequestBody(), HistoryDQRequest.class);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : history) {
            long time = ((Number) row.get("time")).longValue();
            if (matches(request.getResSpecType(), row.get("resSpecType")) && matches(request.getPeriod(), row.get("period"))
                && time >= request.getStartTime() && time <= request.getEndTime()) {
                rows.add(row);
            }
        }
        if (request.getOrder() != null && request.getOrder().getOrderColumn() != null
            && !request.getOrder().getOrderColumn().isEmpty()) {
            String column = request.getOrder().getOrderColumn().get(0).getName();
            Comparator<Map<String, Object>> byColumn = Comparator.comparingDouble(row -> number(row, column));
            rows.sort("desc".equalsIgnoreCase(request.getOrder().getOrderType()) ? byColumn.reversed() : byColumn);
        }
        if (request.getRange() != null) {
            int from = Math.min(Math.max(request.getRange().getStartIndex(), 0), rows.size());
            rows = rows.subList(from, Math.max(from, Math.min(request.getRange().getEndIndex() + 1, rows.size())));
        }
        int offset = request.getPageToken() == null ? 0 : Integer.parseInt(request.getPageToken());
        int end = Math.min(rows.size(), offset + PAGE_SIZE);
        HistoryDQResponse response = new HistoryDQResponse();
        response.setResults(group(rows.subList(Math.min(offset, end), end), request));
        response.setPageToken(end < rows.size() ? Integer.toString(end) : null);
        reply(exchange, 200, MAPPER.writeValueAsString(response));
    }

    private static boolean matches(String wanted, Object value) {
        return wanted == null || wanted.equals(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    private static double number(Map<String, Object> row, String column) {
        Object value = ((Map<String, Object>) row.getOrDefault("data", Map.of())).get(column);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NEGATIVE_INFINITY;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> pick(Object values, List<String> keys) {
        Map<String, Object> all = values == null ? new LinkedHashMap<>() : (Map<String, Object>) values;
        if (keys == null) {
            return new LinkedHashMap<>(all);
        }
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String key : keys) {
            if (all.containsKey(key)) {
                picked.put(key, all.get(key));
            }
        }
        return picked;
    }

    /** One result per time, in the order the times first appear among the rows. */
    private static List<ResultExt> group(List<Map<String, Object>> rows, HistoryDQRequest request) {
        Map<Long, ResultExt> results = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            long time = ((Number) row.get("time")).longValue();
            ResultExt result = results.computeIfAbsent(time, t -> {
                ResultExt r = new ResultExt();
                r.setTime(t);
                r.setRows(new ArrayList<>());
                return r;
            });
            RowExt rowExt = new RowExt();
            rowExt.setResId(String.valueOf(row.get("resId")));
            rowExt.setData(pick(row.get("data"), request.getIndicators()));
            rowExt.setInventory(pick(row.get("inventory"), request.getInvProperties()));
            result.getRows().add(rowExt);
        }
        return new ArrayList<>(results.values());
    }
}
