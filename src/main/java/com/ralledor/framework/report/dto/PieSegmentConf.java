/*
 * Describes one pie chart segment as a range bounded by two values and two operator strings;
 * PieQueryCondition holds a list of these.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class PieSegmentConf {
	
	private String segmentID;
	
	private String segmentName;
	
	/**
	 * Primitive double, so a missing JSON value leaves 0.0 rather than null.
	 */
	private double leftValue;
	
	private String leftOper;
	
	private double rightValue;
	
	private String rightOper;
	/**
	 *拼写条件表达 
	 */
	private String combination;
}
