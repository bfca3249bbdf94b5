/*
 * Extends the parameter binding with provider metadata and with annotations keyed by name, each
 * holding a map of attributes; Lombok supplies accessors and toString.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class RequestParameterBinding extends ParameterBinding {

    private ProviderMetadataBinding provider;

    private Map<String, Map<String, Object>> annotations;
}
