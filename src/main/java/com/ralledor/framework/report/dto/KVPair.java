/*
 * JSON-bound key/value string pair. Lombok supplies a no-argument constructor for binding and the
 * two-argument one the data sources call.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据源支持的资源：键值对
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class KVPair {
    @JsonProperty("key")
    private String key;
    @JsonProperty("value")
    private String value;
}
