/*
 * Stores the values that every connector parameter kind shares, in final fields that the
 * constructor sets once and getters expose. Subclasses fix or add values: AuxiliarParameter fixes
 * the kind to AUXILIAR, and Parameter passes no data type and keeps its own internal name. The
 * only derived value is the internal name, which is computed on each call from the external name.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;

/**
 * What every connector parameter has: names, type, value provider and Mule settings.
 */
public abstract class BaseParameter {

  private final String externalName;
  private final String displayName;
  /**
   * Parameter passes null here, so code that reads getType() must allow for a null data type.
   */
  private final ParameterDataType type;
  private final TypeDefinition typeDefinition;
  private final String muleAlias;
  private final String description;
  /**
   * Boxed, so it can hold null as well as true or false. Unboxing the result of isRequired()
   * throws when it is null.
   */
  private final Boolean required;
  private final ParameterType parameterType;
  private final String muleMetadataKeyId;
  private final String muleTypeResolver;
  /**
   * Also boxed, so getMuleContent() can return null.
   */
  private final Boolean muleContent;
  /**
   * For example a ResolverReference, which points at a ResolverDeclaration together with the
   * arguments passed to it.
   */
  private final ResolverExpression<ValueProviderDefinition> valueProvider;
  private final String summary;

  /**
   * Assigns each argument unchanged, with no checks and no copies. The argument order differs from
   * Parameter's constructor, which takes displayName before externalName.
   */
  public BaseParameter(String externalName, String displayName, ParameterDataType type, TypeDefinition typeDefinition, String muleAlias, String description, Boolean required, ParameterType parameterType, String muleMetadataKeyId, String muleTypeResolver, Boolean muleContent, ResolverExpression<ValueProviderDefinition> valueProvider, String summary) {
    this.externalName = externalName;
    this.displayName = displayName;
    this.type = type;
    this.typeDefinition = typeDefinition;
    this.muleAlias = muleAlias;
    this.description = description;
    this.required = required;
    this.parameterType = parameterType;
    this.muleMetadataKeyId = muleMetadataKeyId;
    this.muleTypeResolver = muleTypeResolver;
    this.muleContent = muleContent;
    this.valueProvider = valueProvider;
    this.summary = summary;
  }

  public String getExternalName() {
    return externalName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public ParameterDataType getType() {
    return type;
  }

  public TypeDefinition getTypeDefinition() {
    return typeDefinition;
  }

  public String getMuleAlias() {
    return muleAlias;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns the boxed field as is, so the result is null whenever the constructor was given null.
   */
  public Boolean isRequired() {
    return required;
  }

  public ParameterType getParameterType() {
    return parameterType;
  }

  public String getMuleMetadataKeyId() {
    return muleMetadataKeyId;
  }

  public String getMuleTypeResolver() {
    return muleTypeResolver;
  }

  public Boolean getMuleContent() {
    return muleContent;
  }

  public ResolverExpression<ValueProviderDefinition> getValueProvider() {
    return valueProvider;
  }

  public String getSummary() {
    return summary;
  }

  /** The name used in generated code: the external name as a Java name. */
  public String getInternalName() {
    // Computed on each call, not stored: the external name is first turned into an XML name, then
    // that XML name into lower camel case. Parameter overrides this method with its stored
    // internalName, so this derivation only applies to other subclasses such as AuxiliarParameter.
    return com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils.getJavaLowerCamelNameFromXml(
        com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils.getXmlName(externalName));
  }
}
