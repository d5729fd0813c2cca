/*
 * Jackson-mapped item of a query condition: JSON label and id fill name and value, unknown JSON
 * fields are ignored, and datatype stays -1, outside the listed codes, when the JSON omits it.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**查询条件中每一项为一个condition
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class MetaInfo {
	@JsonProperty("label")
	private String name;
	@JsonProperty("id")
	private String value;
	/** 对于下拉框的结果类型对应于:
	 * 1---指标
	 * 2---属性
	 * 3---对象
	 * 4----关系
	 * 对于事件类型，其提供了有限的"结果类型"
	 * 1----指标
	 * 2----属性
	 */
	@JsonProperty("datatype")
	private int datatype = -1;
	@JsonProperty("dataunit")
	private String dataUnit;

}
