/*
 * Holds the settings for one pie chart query as a Lombok @Data bean that Jackson fills from JSON,
 * skipping unknown keys; QueryConditionDto carries it in its pieCondition field.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class PieQueryCondition {
	/**
	 * 查询视图ID
	 */
	private String viewID;
	/**
	 * 视图名称
	 */
	private String title;
	/**
	 * 默认为pie
	 */
	private String chartType="pie";
	/**
	 * 默认为d
	 */
	private String defaultPeriod="d";
	
	/**
	 * Unlike chartType, defaultPeriod and indicatorType, this field and those below have no
	 * initial value, so they stay null when the JSON leaves them out.
	 */
	private String resTypeID;
	/**
	 * 默认为i
	 */
	private String indicatorType="i";
	
	private String indicatorID;

	private String dataUnit;
	
	private String aggregateFunc;
	
	private String queryType;	
	/**
	 * 分组配置
	 */
	private PieGroupConf groupConf;
	/**
	 * 分段配置
	 */
	private List<PieSegmentConf> segmentConf;
	/**
	 * 过滤条件
	 */
	private String filter;
	/**
	 * Top记录数
	 */
	private Integer topN;
	/**
	 * 排序类型
	 */
	private String sortType;
	/**
	 * 扩展信息
	 */
	private String extInfo;

}
