/*
 * Models an operation parameter. To what BaseParameter keeps it adds a stored internal name, a
 * default value, a password flag, body fields and a metadata key. Unlike AuxiliarParameter it
 * takes its kind from the caller, and it stores no data type, keeping only the type definition.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.MetadataKey;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import java.util.List;

/**
 * A parameter of a connector operation.
 */
public class Parameter extends BaseParameter {

  private final String internalName;
  private final String defaultValue;
  private final boolean password;
  private final List<Field> fields;
  private final MetadataKey metadataKey;

  /**
   * Takes a primitive boolean for required, which is boxed on the way into BaseParameter, so
   * isRequired() never returns null for this class.
   */
  public Parameter(String displayName, String externalName, String internalName, ParameterType parameterType, TypeDefinition typeDefinition, String muleAlias, String description, boolean required, String defaultValue, boolean password, ResolverExpression<ValueProviderDefinition> valueProvider, String muleMetadataKeyId, String muleTypeResolver, Boolean muleContent, List<Field> fields, String summary, MetadataKey metadataKey) {
    // Passes null as the ParameterDataType, so getType() on a Parameter always returns null.
    super(externalName, displayName, null, typeDefinition, muleAlias, description, required, parameterType, muleMetadataKeyId, muleTypeResolver, muleContent, valueProvider, summary);
    this.internalName = internalName;
    this.defaultValue = defaultValue;
    this.password = password;
    this.fields = fields;
    this.metadataKey = metadataKey;
  }

  /**
   * Overrides BaseParameter.getInternalName. It returns the name given to the constructor instead
   * of deriving one from the external name, so the two can differ.
   */
  public String getInternalName() {
    return internalName;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public boolean isPassword() {
    return password;
  }

  public List<Field> getFields() {
    return fields;
  }

  public MetadataKey getMetadataKey() {
    return metadataKey;
  }
}
