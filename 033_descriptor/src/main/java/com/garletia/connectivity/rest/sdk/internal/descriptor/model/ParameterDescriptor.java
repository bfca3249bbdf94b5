/*
 * Carries what the descriptor says of one request parameter. It holds two names (name and
 * paramName), display texts, flags, a default value, a data type and an optional value provider.
 * Everything is set once in the constructor and read through plain getters.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

/**
 * What the descriptor says of one parameter of a request.
 */
public class ParameterDescriptor extends DescriptorElement {

  private final String name;
  private final String displayName;
  /**
   * A second name kept beside name. This class never derives one from the other.
   */
  private final String paramName;
  private final String description;
  /**
   * ignored and required are boxed and may be null when the descriptor does not state them.
   * isIgnored and getRequired return that null unchanged.
   */
  private final Boolean ignored;
  private final String alias;
  /**
   * A resolver expression whose definition type is a value provider, or null when none is given.
   */
  private final ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider;
  private final Boolean required;
  /**
   * Stored as raw text. Nothing here checks it against dataType.
   */
  private final String defaultValue;
  private final DataTypeDescriptor dataType;
  /**
   * A primitive, so it is always true or false, unlike ignored and required.
   */
  private final boolean additional;
  private final String summary;

  /**
   * Here location comes before summary, not last as in the other descriptors, so callers pass
   * summary as the final argument.
   */
  public ParameterDescriptor(String name, String displayName, String paramName, String description, Boolean ignored, String alias, ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider, Boolean required, String defaultValue, DataTypeDescriptor dataType, boolean additional, DescriptorElementLocation location, String summary) {
    super(location);
    this.name = name;
    this.displayName = displayName;
    this.paramName = paramName;
    this.description = description;
    this.ignored = ignored;
    this.alias = alias;
    this.valueProvider = valueProvider;
    this.required = required;
    this.defaultValue = defaultValue;
    this.dataType = dataType;
    this.additional = additional;
    this.summary = summary;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getParamName() {
    return paramName;
  }

  public String getDescription() {
    return description;
  }

  public Boolean isIgnored() {
    return ignored;
  }

  public String getAlias() {
    return alias;
  }

  public ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> getValueProvider() {
    return valueProvider;
  }

  public Boolean getRequired() {
    return required;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public DataTypeDescriptor getDataType() {
    return dataType;
  }

  public boolean isAdditional() {
    return additional;
  }

  public String getSummary() {
    return summary;
  }
}
