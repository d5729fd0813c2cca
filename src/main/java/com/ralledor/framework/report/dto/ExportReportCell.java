/*
 * Carries one exported report cell: a value, a type tag of NUMBER or STRING, and a map of extra
 * properties such as colour or precision. The typed constructors set the tag, and callers read or
 * add extra entries by key.
 */
package com.ralledor.framework.report.dto;

import java.util.HashMap;
import java.util.Map;

public class ExportReportCell {

    public static final String NUMBER_TYPE = "NUMBER";
    public static final String STRING_TYPE = "STRING";
    /**
     * 单元格颜色常量
     */
    public static final String CELL_COLOR = "COLOR";
    /**
     * 单元格精度常量
     */
    public static final String CELL_PRECISION = "PRECISION";
    /**
     * 值
     */
    private Object value;
    /**
     * 值类型 NUMBER STRING
     */
    private String type;
    /**
     * 扩展属性
     * 如：颜色 {"COLOR","#ffffff"}
     * 精度 {"PRECISION",2}
     */
    private Map<String, Object> ext = new HashMap<>();

    public ExportReportCell() {

    }

    /**
     * A String cell gets the STRING tag but no extra entries, so looking up precision on it
     * returns null.
     */
    public ExportReportCell(String value) {
        this.value = value;
        this.type = STRING_TYPE;
    }

    /**
     * A Double cell gets the NUMBER tag and a default precision of 2, so a value like 3.14159
     * carries precision 2 unless a caller replaces that entry.
     */
    public ExportReportCell(Double value) {
        this.value = value;
        this.type = NUMBER_TYPE;
        ext.put(CELL_PRECISION, 2);
    }

    public Object getExtProperty(String key) {
        return ext.get(key);
    }

    public void addExtProperty(String key, Object property) {
        ext.put(key, property);
    }


    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This replaces the whole map, so entries added earlier are lost, and the later get and put
     * calls work on the map passed in here.
     */
    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public Object getValue() {
        return this.value;
    }

    public String getType() {
        return this.type;
    }

    public Map<String, Object> getExt() {
        return this.ext;
    }
}
