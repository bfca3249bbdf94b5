/*
 * Immutable model of an auxiliary parameter: naming and description text, a data type, an input
 * schema and a content type, a required flag, an optional value provider resolver expression,
 * mule-prefixed settings and nested field descriptors. Every value is set once through the
 * constructor and read back through plain getters.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

import java.util.List;

public class AuxiliarParameterDescriptor extends DescriptorElement {


  private final String name;
  private final String displayName;
  private final String description;
  private final DataTypeDescriptor dataType;
  private final SchemeDescriptor inputType;
  private final String contentType;
  /**
   * A Boolean rather than a boolean, so an absent value stays null instead of defaulting to false.
   */
  private final Boolean required;
  private final ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider;
  private final String muleMetadataKeyId;
  private final String muleTypeResolver;
  private final String muleAlias;
  private final Boolean muleContent;
  /**
   * Nested field entries. The reference is kept exactly as passed, with no copy and no null
   * replacement.
   */
  private final List<FieldDescriptor> fieldDescriptors;


  /**
   * Several neighbouring parameters share the String or Boolean type. Swapping muleAlias,
   * muleMetadataKeyId or muleTypeResolver would still compile, so callers must keep this exact
   * order. Note that muleAlias comes before valueProvider here.
   */
  public AuxiliarParameterDescriptor(String name, String displayName, String description,
                                     DataTypeDescriptor dataType, SchemeDescriptor inputType, String contentType,
                                     Boolean required, String muleAlias,
                                     ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider,
                                     String muleMetadataKeyId, String muleTypeResolver, Boolean muleContent,
                                     List<FieldDescriptor> fieldDescriptors,
                                     DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.dataType = dataType;
    this.inputType = inputType;
    this.contentType = contentType;
    this.required = required;
    this.valueProvider = valueProvider;
    this.muleMetadataKeyId = muleMetadataKeyId;
    this.muleTypeResolver = muleTypeResolver;
    this.fieldDescriptors = fieldDescriptors;
    this.muleAlias = muleAlias;
    this.muleContent = muleContent;
  }


  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public DataTypeDescriptor getDataType() {
    return dataType;
  }


  public String getMuleAlias() {
    return muleAlias;
  }


  public SchemeDescriptor getInputType() {
    return inputType;
  }

  public String getContentType() {
    return contentType;
  }

  /**
   * Returns the boxed value, so using it in a condition such as if (isRequired()) throws
   * NullPointerException when required was null.
   */
  public Boolean isRequired() {
    return required;
  }

  public ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> getValueProvider() {
    return valueProvider;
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

  public List<FieldDescriptor> getFieldDescriptors() {
    return fieldDescriptors;
  }
}
