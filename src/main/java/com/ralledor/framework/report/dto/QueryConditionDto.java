/*
 * Carries the parts of a report query as parsed from JSON, with unknown keys ignored and Lombok
 * supplying getters and setters. The @JsonProperty names map JSON keys such as obj_topn and
 * date_from onto Java fields. getResType picks a resource type from the first entry of the
 * condition lists, and toString builds a readable dump of the fields.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryConditionDto {

	/**
	 * Explicit names are needed because keys such as tCondition differ in case from the property
	 * names the Lombok getters expose, such as tcondition.
	 */
	@JsonProperty("tCondition")
	private Map<String, Object> tcondition;

	@JsonProperty("iCondition")
	private List<XCondition> icondition;

	@JsonProperty("pCondition")
	private List<XCondition> pcondition;

	@JsonProperty("oCondition")
	private List<OCondition> ocondition;

	@JsonProperty("gCondition")
	private List<GCondition> gcondition;

	@JsonProperty("extParam")
	private Map<String, Object> extParam;

	/**
	 * Jackson builds the object with the no-argument constructor, so these initial values remain
	 * whenever a key is absent: topN and both dates stay -1, and recordNum stays 20000.
	 */
	@JsonProperty("obj_topn")
	private int topN = -1;
	@JsonProperty("recordNum")
	private int recordNum = 20000;
	@JsonProperty("res_obj_id")
	private List<String> objList;
	@JsonProperty("p_objid")
	private List<ObjectID> parentObjID;
	@JsonProperty("orders")
	private List<SortOrders> orders;
	@JsonProperty("page")
	private Map<String, Object> pageDesc;

	@JsonProperty("period")
	private String period;
	@JsonProperty("date_from")
	private long dateFrom = -1;
	@JsonProperty("date_to")
	private long dateTo = -1;
	@JsonProperty("queryType")
	private String queryType = "PERIOD";
	/**
	 * 饼图查询相关属性
	 */
	@JsonProperty("pieCondition")
	private PieQueryCondition pieCondition;
	/**
	 * 默认值
	 */
	@JsonProperty("defaultValue")
	private String defaultValue = "--";

    @JsonProperty("resTypeId")
    private String resTypeId;

	@JsonProperty("modelType")
	private String modelType;

	@JsonProperty("solution")
	private String solution;

	private String templateId;

	@JsonProperty("groups")
	private String groups;

	@JsonProperty("adaptive")
	private boolean adaptive = true;

	private String session;

	private String userId;
	
	/**
	 * 取首个指标条件或属性条件的资源类型
	 */
	public String getResType(){
		// icondition wins whenever it has any entry, even if that entry's resource type is null,
		// in which case null is returned without consulting pcondition.
		if(icondition != null && icondition.size() != 0){
			return icondition.get(0).getResTypeID();
		}else if(pcondition != null && pcondition.size() != 0){
			return pcondition.get(0).getResTypeID();
		}
		// Reached only when both lists are null or empty.
		return null;
	}

	@Override
	public String toString() {
		// Every field except session is printed.
		return "QueryConditionDto{" +
				"tcondition=" + tcondition +
				", icondition=" + icondition +
				", pcondition=" + pcondition +
				", ocondition=" + ocondition +
				", gcondition=" + gcondition +
				", extParam=" + extParam +
				", topN=" + topN +
				", recordNum=" + recordNum +
				", objList=" + objList +
				", parentObjID=" + parentObjID +
				", orders=" + orders +
				", pageDesc=" + pageDesc +
				", period='" + period + '\'' +
				", dateFrom=" + dateFrom +
				", dateTo=" + dateTo +
				", queryType='" + queryType + '\'' +
				", pieCondition=" + pieCondition +
				", defaultValue='" + defaultValue + '\'' +
				", resTypeId='" + resTypeId + '\'' +
				", modelType='" + modelType + '\'' +
				", solution='" + solution + '\'' +
				", templateId='" + templateId + '\'' +
				", groups='" + groups + '\'' +
				", adaptive=" + adaptive +
				", userId='" + userId + '\'' +
				'}';
	}
}
