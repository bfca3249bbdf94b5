/*
 * Holds one auxiliary parameter: everything BaseParameter stores plus a list of body fields. Its
 * kind is fixed to AUXILIAR, so any code that branches on getParameterType() treats every instance
 * of this class the same way.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import java.util.List;

/**
 * A parameter that an operation adapter adds, with its body fields.
 */
public class AuxiliarParameter extends BaseParameter {

  private final List<Field> fields;

  public AuxiliarParameter(String externalName, String displayName, ParameterDataType type, TypeDefinition typeDefinition, String muleAlias, String description, Boolean required, String muleMetadataKeyId, String muleTypeResolver, Boolean muleContent, ResolverExpression<ValueProviderDefinition> valueProvider, String summary, List<Field> fields) {
    // The kind is not a constructor argument. Passing AUXILIAR here means every instance reports
    // binding "parameters" and accessor "parameter".
    super(externalName, displayName, type, typeDefinition, muleAlias, description, required, ParameterType.AUXILIAR, muleMetadataKeyId, muleTypeResolver, muleContent, valueProvider, summary);
    // Stored as given with no copy, so later changes the caller makes to the list show through
    // getFields().
    this.fields = fields;
  }

  public List<Field> getFields() {
    return fields;
  }
}
