/*
 * Holds one trigger parameter read from the descriptor as a read-only value object, with the
 * source location kept by the DescriptorElement base. It stores the parameter's name and labels,
 * its data type and input type, a media type, two boxed flags, two metadata-related strings and an
 * optional value provider. Values arrive through the constructor or through the nested Builder,
 * which collects them one call at a time and hands them to that same constructor in build(). No
 * field is checked or defaulted, so readers must cope with nulls.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

/**
 * A parameter of a trigger declared in the descriptor.
 */
public class TriggerParameterDescriptor extends DescriptorElement {

  private final String name;
  private final String displayName;
  private final String description;
  private final DataTypeDescriptor dataType;
  private final String alias;
  private final SchemeDescriptor inputType;
  private final String mediaType;
  /**
   * Boxed so that an absent flag can be told apart from an explicit false. getRequired exposes all
   * three states, and isRequired folds them into two.
   */
  private final Boolean required;
  private final String muleMetadataKeyId;
  private final String muleTypeResolver;
  /**
   * Boxed like required, so it may be null. No primitive accessor exists for it.
   */
  private final Boolean muleContent;
  /**
   * Typed on the resolver base class, so it can hold an inline ValueProviderDefinitionDescriptor
   * or a ResolverReferenceDescriptor to a declared one. Callers check the runtime type before
   * reading definition fields.
   */
  private final ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider;

  /**
   * Stores every argument as given, without null checks or copies. The location goes to the
   * DescriptorElement base before any field is set.
   */
  public TriggerParameterDescriptor(String name, String displayName, String description, DataTypeDescriptor dataType, String alias, SchemeDescriptor inputType, String mediaType, Boolean required, String muleMetadataKeyId, String muleTypeResolver, Boolean muleContent, ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.dataType = dataType;
    this.alias = alias;
    this.inputType = inputType;
    this.mediaType = mediaType;
    this.required = required;
    this.muleMetadataKeyId = muleMetadataKeyId;
    this.muleTypeResolver = muleTypeResolver;
    this.muleContent = muleContent;
    this.valueProvider = valueProvider;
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

  public String getAlias() {
    return alias;
  }

  public SchemeDescriptor getInputType() {
    return inputType;
  }

  public String getMediaType() {
    return mediaType;
  }

  /**
   * Returns the raw flag, which may be null. Use isRequired() where a plain boolean is needed.
   */
  public Boolean getRequired() {
    return required;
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

  public ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> getValueProvider() {
    return valueProvider;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link TriggerParameterDescriptor}; unset values stay null. */
  public static class Builder {

    private String name;
    private String displayName;
    private String description;
    private DataTypeDescriptor dataType;
    private String alias;
    private SchemeDescriptor inputType;
    private String mediaType;
    private Boolean required;
    private String muleMetadataKeyId;
    private String muleTypeResolver;
    private Boolean muleContent;
    private ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider;
    /**
     * Forwarded to the DescriptorElement base by build() rather than kept as a field of the built
     * descriptor.
     */
    private DescriptorElementLocation location;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder dataType(DataTypeDescriptor dataType) {
      this.dataType = dataType;
      return this;
    }

    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder inputType(SchemeDescriptor inputType) {
      this.inputType = inputType;
      return this;
    }

    public Builder mediaType(String mediaType) {
      this.mediaType = mediaType;
      return this;
    }

    public Builder required(Boolean required) {
      this.required = required;
      return this;
    }

    public Builder muleMetadataKeyId(String muleMetadataKeyId) {
      this.muleMetadataKeyId = muleMetadataKeyId;
      return this;
    }

    public Builder muleTypeResolver(String muleTypeResolver) {
      this.muleTypeResolver = muleTypeResolver;
      return this;
    }

    public Builder muleContent(Boolean muleContent) {
      this.muleContent = muleContent;
      return this;
    }

    public Builder valueProvider(ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider) {
      this.valueProvider = valueProvider;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * Can be called more than once, and each call makes a new descriptor from the values set so
     * far. Later setter calls do not change descriptors that were already built.
     */
    public TriggerParameterDescriptor build() {
      return new TriggerParameterDescriptor(name, displayName, description, dataType, alias, inputType, mediaType, required, muleMetadataKeyId, muleTypeResolver, muleContent, valueProvider, location);
    }
  }

  /**
   * Boolean.TRUE.equals gives true only for a TRUE flag, so null and FALSE both give false. For
   * example, a parameter built without calling required(...) reports false here, while
   * getRequired() returns null.
   */
  public boolean isRequired() {
    return Boolean.TRUE.equals(required);
  }
}
