/*
 * Plain Lombok holder: the source value is an untyped Object, while desValue is a Double.
 */
package com.ralledor.framework.report.dto;

import lombok.Data;

/**
 * 导出时单位转换的数据：原单位、原值、精度、目标单位、目标值
 *
 */
@Data
public class DataFormatExport {
    private String type;
    private String unit;
    private Object value;
    private Integer precision;
    private String desUnit;
    private Double desValue;
}
