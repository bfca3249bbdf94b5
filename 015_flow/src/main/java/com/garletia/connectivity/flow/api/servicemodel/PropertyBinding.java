package com.garletia.connectivity.flow.api.servicemodel;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The provider binding of an object property, with the property's annotations.
 */
@Getter
@Setter
@ToString
public class PropertyBinding extends ParameterBinding {

    private ProviderMetadataBinding provider;

    private Map<String, Map<String, Object>> annotations;
}
