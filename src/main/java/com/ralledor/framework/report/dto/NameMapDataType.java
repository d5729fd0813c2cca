/*
 * Enum of three mapping kinds, each carrying a numeric id and a one-letter code; toString yields
 * the code, and getByValue finds a constant by its id.
 */
package com.ralledor.framework.report.dto;

import lombok.Getter;

/**
 * 枚举类型，定义了type的可取值
 * 1,---属性
 * 2---指标
 * 3---条件
 */

@Getter
public enum NameMapDataType {

    PROPERTY(1, "p"),
    INDICATOR(2, "i"),
    OCONDITION(3, "o");

    private int id;
    private String value;

    /**
     * String concatenation and String.valueOf therefore give p, i or o rather than the constant
     * name.
     */
    @Override
    public String toString(){
        return value;
    }

    /**
     * Matches on the numeric id, not the letter; 2 gives INDICATOR, while an unknown id such as 0
     * returns null, so callers must check the result.
     */
    public static NameMapDataType getByValue(int id) {
        for (NameMapDataType nameMapDataType: values()) {
            if (nameMapDataType.getId() == id) {
                return nameMapDataType;
            }
        }
        return null;
    }

    NameMapDataType(int id, String value){
        this.id = id;
        this.value = value;
    }



}
