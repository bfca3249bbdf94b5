/*
 * Mutable builder for one parameter that an operation adapter adds. Each scalar setter merges with
 * defaultIfNull, so a null argument never clears an earlier value and later non-null values win.
 * The type definition, value provider and field builders are handed out to be filled in place.
 * build then picks the parameter's type from the collected state and assembles an
 * AuxiliarParameter, sharing schemas through the given pool.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ValueProviderBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.AuxiliarParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Collects a parameter that an operation adapter adds: given by a data type, or by a type
 * definition (schema and media type), with its value provider and body fields.
 */
public class AuxiliarParameterBuilder {

  private final String name;
  private String displayName;
  private String description;
  private String muleAlias;
  private String muleMetadataKeyId;
  private String muleTypeResolver;
  private Boolean muleContent;
  private Boolean required;
  /**
   * Optional; when it is null and no type definition can be built, build falls back to a string
   * type.
   */
  private ParameterDataType dataType;
  private final TypeDefinitionBuilder typeDefinitionBuilder = new TypeDefinitionBuilder();
  private final ValueProviderBuilder valueProviderExpressionBuilder = new ValueProviderBuilder();
  private final List<FieldBuilder> fieldBuilders = new ArrayList<>();

  public AuxiliarParameterBuilder(String name) {
    this.name = name;
  }

  public AuxiliarParameterBuilder displayName(String displayName) {
    // Null keeps the previous display name, and the same merge rule holds for every scalar setter
    // below.
    this.displayName = ObjectUtils.defaultIfNull(displayName, this.displayName);
    return this;
  }

  public AuxiliarParameterBuilder description(String description) {
    this.description = ObjectUtils.defaultIfNull(description, this.description);
    return this;
  }

  public AuxiliarParameterBuilder muleAlias(String muleAlias) {
    this.muleAlias = ObjectUtils.defaultIfNull(muleAlias, this.muleAlias);
    return this;
  }

  public AuxiliarParameterBuilder muleMetadataKeyId(String muleMetadataKeyId) {
    this.muleMetadataKeyId = ObjectUtils.defaultIfNull(muleMetadataKeyId, this.muleMetadataKeyId);
    return this;
  }

  public AuxiliarParameterBuilder muleTypeResolver(String muleTypeResolver) {
    this.muleTypeResolver = ObjectUtils.defaultIfNull(muleTypeResolver, this.muleTypeResolver);
    return this;
  }

  public AuxiliarParameterBuilder muleContent(Boolean muleContent) {
    this.muleContent = ObjectUtils.defaultIfNull(muleContent, this.muleContent);
    return this;
  }

  public AuxiliarParameterBuilder required(Boolean required) {
    this.required = ObjectUtils.defaultIfNull(required, this.required);
    return this;
  }

  public AuxiliarParameterBuilder dataType(ParameterDataType dataType) {
    this.dataType = ObjectUtils.defaultIfNull(dataType, this.dataType);
    return this;
  }

  public TypeDefinitionBuilder getTypeDefinitionBuilder() {
    return typeDefinitionBuilder;
  }

  public ValueProviderBuilder getValueProviderExpressionBuilder() {
    return valueProviderExpressionBuilder;
  }

  public List<FieldBuilder> getFieldBuilders() {
    return fieldBuilders;
  }

  /**
   * A parameter given by a data type alone has no type definition (the template takes its type from the data type);
   * one with neither is a string.
   */
  public AuxiliarParameter build(TypeSchemaPool typeSchemaPool) {
    // The cases are tried in order. A buildable type definition wins even when a data type is also
    // set; otherwise a set data type gives null. In the last branch dataType is always null, so
    // primitiveType returns STRING. Example: no schema and no data type yield a simple STRING
    // primitive definition.
    TypeDefinition typeDefinition = typeDefinitionBuilder.canBuild()
        ? typeDefinitionBuilder.build(typeSchemaPool, null)
        : dataType != null ? null : TypeDefinition.simplePrimitiveType(primitiveType(dataType));
    // The value provider builder and every field builder are built unconditionally, even when
    // nothing was set on them.
    return new AuxiliarParameter(name, displayName, dataType, typeDefinition, muleAlias, description, required,
                                 muleMetadataKeyId, muleTypeResolver, muleContent, valueProviderExpressionBuilder.build(),
                                 null, fieldBuilders.stream().map(FieldBuilder::build).collect(Collectors.toList()));
  }

  static PrimitiveType primitiveType(ParameterDataType dataType) {
    // Maps by constant name, so a ParameterDataType whose name has no PrimitiveType constant makes
    // Enum.valueOf throw IllegalArgumentException; null maps to STRING.
    return dataType == null ? PrimitiveType.STRING : PrimitiveType.valueOf(dataType.name());
  }
}
