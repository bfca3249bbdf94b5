/*
 * Accumulates the attributes of a trigger parameter through chained setters, then turns them into
 * a TriggerParameter against a type schema pool. Every setter ignores null and keeps whatever was
 * set before, so values from several sources can be layered in any order. Because the copy
 * constructor reuses the base's two inner builders, configuring a copy's type definition or value
 * provider also changes what the base builds.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ValueProviderBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Collects a parameter of a trigger: given by a data type, or by a type definition.
 */
public class TriggerParameterBuilder {

  /**
   * Final and set only by the constructors; there is no setter for it.
   */
  private final String name;
  private String displayName;
  private String description;
  private String muleAlias;
  private String muleMetadataKeyId;
  private String muleTypeResolver;
  private Boolean muleContent;
  private Boolean required;
  private ParameterDataType dataType;
  private final TypeDefinitionBuilder typeDefinitionBuilder;
  private final ValueProviderBuilder valueProviderBuilder;

  public TriggerParameterBuilder(String name) {
    this.name = name;
    this.typeDefinitionBuilder = new TypeDefinitionBuilder();
    this.valueProviderBuilder = new ValueProviderBuilder();
  }

  /** A copy that shares the type definition and value provider builders of the base. */
  public TriggerParameterBuilder(TriggerParameterBuilder base) {
    this.name = base.name;
    this.displayName = base.displayName;
    this.description = base.description;
    this.muleAlias = base.muleAlias;
    this.muleMetadataKeyId = base.muleMetadataKeyId;
    this.muleTypeResolver = base.muleTypeResolver;
    this.muleContent = base.muleContent;
    this.required = base.required;
    this.dataType = base.dataType;
    this.typeDefinitionBuilder = base.typeDefinitionBuilder;
    this.valueProviderBuilder = base.valueProviderBuilder;
  }

  public String getName() {
    return name;
  }

  public TriggerParameterBuilder displayName(String displayName) {
    // defaultIfNull keeps the current value when the argument is null, so null never clears a
    // field: displayName("A") then displayName(null) still leaves "A".
    this.displayName = ObjectUtils.defaultIfNull(displayName, this.displayName);
    return this;
  }

  public TriggerParameterBuilder description(String description) {
    this.description = ObjectUtils.defaultIfNull(description, this.description);
    return this;
  }

  public TriggerParameterBuilder muleAlias(String muleAlias) {
    this.muleAlias = ObjectUtils.defaultIfNull(muleAlias, this.muleAlias);
    return this;
  }

  public TriggerParameterBuilder muleMetadataKeyId(String muleMetadataKeyId) {
    this.muleMetadataKeyId = ObjectUtils.defaultIfNull(muleMetadataKeyId, this.muleMetadataKeyId);
    return this;
  }

  public TriggerParameterBuilder muleTypeResolver(String muleTypeResolver) {
    this.muleTypeResolver = ObjectUtils.defaultIfNull(muleTypeResolver, this.muleTypeResolver);
    return this;
  }

  public TriggerParameterBuilder muleContent(Boolean muleContent) {
    this.muleContent = ObjectUtils.defaultIfNull(muleContent, this.muleContent);
    return this;
  }

  public TriggerParameterBuilder required(Boolean required) {
    // Kept as a Boolean, so it stays null if never set and reaches the built parameter as null.
    this.required = ObjectUtils.defaultIfNull(required, this.required);
    return this;
  }

  public TriggerParameterBuilder dataType(ParameterDataType dataType) {
    this.dataType = ObjectUtils.defaultIfNull(dataType, this.dataType);
    return this;
  }

  public TypeDefinitionBuilder getTypeDefinitionBuilder() {
    return typeDefinitionBuilder;
  }

  public ValueProviderBuilder getValueProviderBuilder() {
    return valueProviderBuilder;
  }

  /** A parameter with neither type definition nor data type is a string. */
  TriggerParameter build(TypeSchemaPool typeSchemaPool) {
    // A buildable type definition builder wins, called with null as its second argument; otherwise
    // a simple primitive type is derived from dataType, which may itself still be null at this
    // point.
    TypeDefinition typeDefinition = typeDefinitionBuilder.canBuild()
        ? typeDefinitionBuilder.build(typeSchemaPool, null)
        : TypeDefinition.simplePrimitiveType(AuxiliarParameterBuilder.primitiveType(dataType));
    // Arguments follow the TriggerParameter constructor's order, which differs from the field
    // order here (description comes after muleAlias), so keep positions in step when adding an
    // attribute; the value provider may be null.
    return new TriggerParameter(name, displayName, dataType, typeDefinition, muleAlias, description, required,
                                muleMetadataKeyId, muleTypeResolver, muleContent, valueProviderBuilder.build());
  }
}
