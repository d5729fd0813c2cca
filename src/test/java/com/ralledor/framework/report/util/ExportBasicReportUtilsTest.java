/*
 * Turns one tab-separated data line into an ObjectInfo using its header. getCodeNameMap turns
 * nameMap entries into column codes of the form r<restypeid>_p/i/o<id>, and getIndexMap maps
 * header names to positions. lineStr2Object uses both to store values as properties (p) or
 * indicators (i and o) under their bare ids, and takes the object id from res_ins_id.
 */
package com.ralledor.framework.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralledor.framework.report.dto.NameMapBean;
import com.ralledor.framework.report.dto.ObjectInfo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExportBasicReportUtilsTest {

    @Test
    void tabSeparatedLinesBecomeObjects() {
        String header = "time_id\tres_ins_id\tr7_p12\tr7_i30\tr7_o5";
        Map<String, NameMapBean> codes = ExportBasicReportUtils.getCodeNameMap(List.of(
            Map.of("restypeid", "7", "p_id", "12"), Map.of("restypeid", "7", "i_id", "30"),
            Map.of("restypeid", "7", "o_id", "5")));
        Map<String, Integer> index = ExportBasicReportUtils.getIndexMap(header);
        // The literal backslash-N cell is read as a missing value, so indicator 30 maps to null.
        List<String> line = ExportBasicReportUtils.splitLineStr("1767261600000\tport-9\tNorth\t\\N\t42");

        ObjectInfo info = ExportBasicReportUtils.lineStr2Object(codes, index, line);

        // The codes keep the order of the nameMap entries.
        assertEquals(List.of("r7_p12", "r7_i30", "r7_o5"), List.copyOf(codes.keySet()));
        assertEquals("port-9", info.getObjID());
        assertEquals(Map.of("12", "North"), info.getProperties());
        assertNull(info.getIndicators().get("30"));
        assertEquals("42", info.getIndicators().get("5"));
        assertEquals(1767261600000L, ExportBasicReportUtils.getTimeIDfromLineData(index, line));
        // An empty line gives time 0 rather than an error.
        assertEquals(0L, ExportBasicReportUtils.getTimeIDfromLineData(index, ExportBasicReportUtils.splitLineStr("")));
    }
}
