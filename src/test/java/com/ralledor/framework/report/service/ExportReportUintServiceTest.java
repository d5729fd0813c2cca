/*
 * Checks how ExportReportUintService adds unit labels to export column names and converts exported
 * values along chains of units. The chains come from a config map keyed by unit group and then by
 * unit. getNameMapWithUnit relabels the name maps, and the value test calls it before
 * getFormatQueryResultDto. getFormatQueryResultDto then rewrites the indicator values of each
 * ObjectInfo in place.
 */
package com.ralledor.framework.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.ExportReportConfigManager;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.XCondition;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExportReportUintServiceTest {

    /**
     * Builds one step of a unit chain: rate is the factor to the next unit named by next, and
     * defaultExport marks the unit that exports use when none is requested. ExportThreadTest
     * reuses this helper.
     */
    static DataUnit unit(double rate, String next, boolean defaultExport) {
        DataUnit unit = new DataUnit();
        unit.setRate(rate);
        unit.setUnit(next);
        unit.setDefaultExportUnit(defaultExport);
        return unit;
    }

    private static Map<String, Map<String, DataUnit>> config() {
        Map<String, Map<String, DataUnit>> config = new HashMap<>();
        // The chain runs b/s to Kb/s to Mb/s, each step a factor of 1000, and Mb/s is both the
        // default export unit and the end of the chain. The DateTime entry's next unit holds a
        // date pattern instead.
        config.put("Bandwidth_bits", Map.of("b/s", unit(1000, "Kb/s", false), "Kb/s", unit(1000, "Mb/s", false),
            "Mb/s", unit(1, null, true)));
        config.put("DateTime", Map.of("date", unit(1, "yyyy-MM-dd HH:mm", false)));
        return config;
    }

    /**
     * dataunit and exportunit are written as group::unit, and precision sets the decimal places
     * for a value that has no unit.
     */
    private static XCondition indicator(String id, String dataunit, String exportunit, Integer precision) {
        XCondition condition = new XCondition();
        condition.setId(id);
        condition.setDataunit(dataunit);
        condition.setExportunit(exportunit);
        condition.setPrecision(precision);
        return condition;
    }

    private static QueryConditionDto condition() {
        QueryConditionDto cond = new QueryConditionDto();
        cond.setIcondition(List.of(indicator("in", "Bandwidth_bits::b/s", null, null),
            indicator("out", "Bandwidth_bits::Mb/s", "Bandwidth_bits::Kb/s", null),
            indicator("since", "DateTime::date", null, null), indicator("load", null, null, 1)));
        return cond;
    }

    private static List<Map<String, String>> names() {
        List<Map<String, String>> names = new ArrayList<>();
        // Entries are mutable maps because the service rewrites their names. They are listed out
        // of index order, while the headers come back ordered by index.
        names.add(new HashMap<>(Map.of("name", "Load", "i_id", "load", "index", "3")));
        names.add(new HashMap<>(Map.of("name", "In", "i_id", "in", "index", "0")));
        names.add(new HashMap<>(Map.of("name", "Out", "i_id", "out", "index", "1")));
        names.add(new HashMap<>(Map.of("name", "Since", "i_id", "since", "index", "2")));
        return names;
    }

    private static List<String> headers(List<Map<String, String>> names) {
        List<String> headers = new ArrayList<>();
        names.forEach(n -> headers.add(n.get("name")));
        return headers;
    }

    @Test
    void namesGetTheirExportUnitsOrTheirOwn() {
        ExportReportUintService service = new ExportReportUintService(config());

        // With true, in falls back to its group's default Mb/s, out uses its explicit Kb/s, since
        // keeps date, and load, having no unit, keeps its bare name. With false, every column
        // shows its own data unit.
        assertEquals(List.of("In(Mb/s)", "Out(Kb/s)", "Since(date)", "Load"),
            headers(service.getNameMapWithUnit(names(), condition(), true)));
        assertEquals(List.of("In(b/s)", "Out(Mb/s)", "Since(date)", "Load"),
            headers(service.getNameMapWithUnit(names(), condition(), false)));
    }

    @Test
    void valuesAreConvertedUpAndDownTheChainAndDatesFormatted() throws Exception {
        ExportReportUintService service = new ExportReportUintService(config());
        // This call runs before formatting, whose conversions follow the export units chosen here.
        service.getNameMapWithUnit(names(), condition(), true);
        ObjectInfo info = new ObjectInfo();
        info.setIndicators(new LinkedHashMap<>(Map.of("in", 2500000, "out", 3, "since", 1767261600000L,
            "load", 3.14159, "name", "edge")));
        QueryResultDto result = new QueryResultDto();
        result.setData(List.of(info));

        service.getFormatQueryResultDto(List.of(result));

        Map<String, Object> values = info.getIndicators();
        // 2500000 b/s divided by 1000 twice is 2.5 Mb/s, and 3 Mb/s times 1000 is 3000 Kb/s, both
        // at two decimals. since is formatted with the pattern, the non-indicator name is left
        // untouched, and load is rounded to its precision of 1.
        assertEquals(new BigDecimal("2.50"), values.get("in"));
        assertEquals(new BigDecimal("3000.00"), values.get("out"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1767261600000L), values.get("since"));
        assertEquals("edge", values.get("name"));
        assertEquals(new BigDecimal("3.1"), values.get("load"));
    }

    @Test
    void exportPrecisionComesFromTheShippedConfig() {
        // The two decimals seen in the converted values match this configured precision.
        assertEquals("2", ExportReportConfigManager.getInstance().getProperty("Report_Export_Data_Precision"));
    }
}
