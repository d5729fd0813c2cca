/*
 * Lombok bean pairing a resource type id and an id with a NameMapDataType tag; the all-args
 * constructor takes them in field order.
 */
package com.ralledor.framework.report.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 存放表名和id之间的对应关系 的一个实体
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class NameMapBean {
    private String resTypeId;
    private String id;
    private NameMapDataType type;

}
