/*
 * Tests the export parameter checks. checkExportReportContent returns a boolean for a whole
 * content item, checkQueryCondition returns 0 when valid and a negative code otherwise, and
 * checkPdfMaxQueryNum caps the page length of PDF exports. query() builds one valid indicator
 * condition and one valid property condition. Each bad case starts from it and breaks one field,
 * so a negative result points to that field alone.
 */
package com.ralledor.framework.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.XCondition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExportReportParamCheckUtilsTest {

    /**
     * Every condition uses operator gt and resource type 1001. The operands are Objects, so a map
     * can be passed as a nested condition.
     */
    private static XCondition condition(String id, String name, Object left, Object right) {
        XCondition condition = new XCondition();
        condition.setId(id);
        condition.setResTypeID("1001");
        condition.setName(name);
        ConditionDto dto = new ConditionDto();
        dto.setOperator("gt");
        dto.setLeftOpObject(left);
        dto.setRightOpObject(right);
        condition.setCondition(dto);
        return condition;
    }

    private static QueryConditionDto query() {
        QueryConditionDto cond = new QueryConditionDto();
        cond.setIcondition(List.of(condition("101", "Inbound", "v", "10.5")));
        cond.setPcondition(List.of(condition("7", "Site", "site", "North")));
        cond.setPeriod("h");
        return cond;
    }

    private static ExportReportContent content(String name, QueryConditionDto cond, int length) {
        // pageDesc length is the row count that checkPdfMaxQueryNum compares against its cap.
        cond.setPageDesc(Map.of("length", length));
        SingleReportTemplate single = new SingleReportTemplate();
        single.setName(name);
        single.setQueryCondition(cond);
        ExportReportContent content = new ExportReportContent();
        content.setSingleReportTemplate(single);
        return content;
    }

    @Test
    void goodContentPassesAndEachForbiddenFormFails() throws Exception {
        assertTrue(ExportReportParamCheckUtils.checkExportReportContent(content("Traffic", query(), 10)));
        // A name containing |, a blank name, the badImage string and null content are each
        // rejected.
        assertFalse(ExportReportParamCheckUtils.checkExportReportContent(content("a|b", query(), 10)));
        assertFalse(ExportReportParamCheckUtils.checkExportReportContent(content("  ", query(), 10)));
        ExportReportContent badImage = content("Traffic", query(), 10);
        badImage.setImageStr("bm90IGFuIGltYWdl");
        assertFalse(ExportReportParamCheckUtils.checkExportReportContent(badImage));
        assertFalse(ExportReportParamCheckUtils.checkExportReportContent(null));
    }

    @Test
    void queryConditionRules() throws Exception {
        assertEquals(0, ExportReportParamCheckUtils.checkQueryCondition(query()));

        // The period "hours" fails where "h" passes. Also rejected are markup in a name, a
        // non-numeric id, a left operand "value" where "v" passes, and a right operand of ten or
        // 1a5. So are a ; in a property operand, a backtick inside a nested condition, and an & in
        // an ocondition name.
        QueryConditionDto longPeriod = query();
        longPeriod.setPeriod("hours");
        QueryConditionDto badName = query();
        badName.setIcondition(List.of(condition("101", "In<b>", "v", "1")));
        QueryConditionDto textId = query();
        textId.setIcondition(List.of(condition("abc", "Inbound", "v", "1")));
        QueryConditionDto longLeft = query();
        longLeft.setIcondition(List.of(condition("101", "Inbound", "value", "1")));
        QueryConditionDto textRight = query();
        textRight.setIcondition(List.of(condition("101", "Inbound", "v", "ten")));
        QueryConditionDto letterInNumber = query();
        letterInNumber.setIcondition(List.of(condition("101", "Inbound", "v", "1a5")));
        QueryConditionDto propertyRight = query();
        propertyRight.setPcondition(List.of(condition("7", "Site", "site", "a;b")));
        QueryConditionDto nested = query();
        Map<String, Object> inner = new LinkedHashMap<>(Map.of("op", "lt", "right_op_obj", "x`y"));
        nested.setPcondition(List.of(condition("7", "Site", inner, "North")));
        QueryConditionDto badOCondition = query();
        OCondition o = new OCondition();
        o.setName("a&b");
        badOCondition.setOcondition(List.of(o));

        // Each case must give a negative code on its own, since each breaks exactly one field of a
        // valid query.
        for (QueryConditionDto bad : List.of(longPeriod, badName, textId, longLeft, textRight, letterInNumber, propertyRight,
            nested, badOCondition)) {
            assertTrue(ExportReportParamCheckUtils.checkQueryCondition(bad) < 0);
        }
    }

    @Test
    void pdfExportsTakeAtMostAHundredRows() {
        ExportReportTemplate template = new ExportReportTemplate();
        template.setExportReportContents(List.of(content("a", query(), 100), content("b", query(), 20)));
        // Lengths 100 and 20 pass and 101 fails, so 100 rows per content is an inclusive cap. A
        // template with no contents fails too.
        assertTrue(ExportReportParamCheckUtils.checkPdfMaxQueryNum(template));

        template.setExportReportContents(List.of(content("a", query(), 100), content("b", query(), 101)));
        assertFalse(ExportReportParamCheckUtils.checkPdfMaxQueryNum(template));
        assertFalse(ExportReportParamCheckUtils.checkPdfMaxQueryNum(new ExportReportTemplate()));
    }
}
