/*
 * Defines a trigger parameter by passing its arguments to BaseParameter and fixing the parameter
 * type to TRIGGER.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;

public class TriggerParameter extends BaseParameter {

  public TriggerParameter(String externalName, String displayName, ParameterDataType dataType,
                          TypeDefinition typeDefinition, String muleAlias, String description, Boolean required,
                          String muleMetadataKeyId, String muleTypeResolver, Boolean muleContent,
                          ResolverExpression<ValueProviderDefinition> valueProvider) {
    // ParameterType.TRIGGER goes between required and muleMetadataKeyId, and the last
    // BaseParameter argument is always null. Several neighbouring arguments have the same type, so
    // a wrong order would still compile. Keep the order matched to BaseParameter's constructor.
    super(externalName, displayName, dataType, typeDefinition, muleAlias, description, required,
          ParameterType.TRIGGER, muleMetadataKeyId, muleTypeResolver, muleContent, valueProvider, null);
  }
}
