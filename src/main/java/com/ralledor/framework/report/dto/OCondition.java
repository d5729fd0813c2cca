/*
 * Jackson-mapped result entry of a condition: name and value, keyed maps of Bases and Customes, a
 * nested ConditionDto and unit and precision display settings, with unknown JSON fields ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Data;

/**Condition中的result结构
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class OCondition {
	@JsonProperty("name")
	private String name;
	@JsonProperty("value")
	private String value;
	@JsonProperty("bases")
	private Map<String, Bases> bases;
	@JsonProperty("customs")
	private Map<String, Customes> customs;
	@JsonProperty("dataunit")
	private String dataunit;
	@JsonProperty("condition")
	private ConditionDto condition;
	/**
	 * Defaults to true, so an entry whose JSON lacks isVisible stays visible; the JSON key
	 * isVisible binds to this field named visible.
	 */
	@JsonProperty("isVisible")
	private boolean visible = true;

	/**
	 * 数据精度，可不设置
	 */
	@JsonProperty("precision")
	private Integer precision;
	@JsonProperty("exportunit")
	private String exportunit;
	@JsonProperty("defaultUnit")
	private String defaultUnit;

}
