/*
 * Identifies one object by its resource type id and object id, read from the JSON keys restypeid
 * and objid; both stay null when those keys are absent, and unknown keys are ignored.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * 对象的唯一标识，定位对象的身份
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ObjectID {

	@JsonProperty("restypeid")
	private String resTypeID = null; // 对象所属的类型的id
	@JsonProperty("objid")
	private String objID = null; // 对象的id

}
