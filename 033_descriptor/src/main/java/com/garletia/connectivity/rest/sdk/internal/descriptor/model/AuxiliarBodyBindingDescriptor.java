/*
 * Immutable model of an auxiliary body binding: a raw value, a type schema, a content type,
 * per-field entries and an override resolver, tied to a source location. It can be built with the
 * constructor or step by step through the nested Builder, whose build call forwards every
 * collected field.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class AuxiliarBodyBindingDescriptor extends DescriptorElement {

  private final String value;
  private final SchemeDescriptor typeSchema;
  private final String contentType;
  private final List<AuxiliarBodyFieldDescriptor> auxiliarBodyField;
  private final OverrideResolverDescriptor overrideResolver;

  /**
   * The argument order (typeSchema, contentType, value) differs from the field order, so
   * positional calls must follow this signature.
   */
  public AuxiliarBodyBindingDescriptor(SchemeDescriptor typeSchema, String contentType, String value,
      List<AuxiliarBodyFieldDescriptor> auxiliarBodyField,
      OverrideResolverDescriptor overrideResolver,
      DescriptorElementLocation location) {
    // The location goes to DescriptorElement, which this class does not store itself.
    super(location);
    this.value = value;
    this.typeSchema = typeSchema;
    this.contentType = contentType;
    // The list reference is kept as passed, so later changes to the caller's list show through the
    // getter.
    this.auxiliarBodyField = auxiliarBodyField;
    this.overrideResolver = overrideResolver;
  }

  public String getValue() {
    return value;
  }

  public SchemeDescriptor getTypeSchema() {
    return typeSchema;
  }

  public String getContentType() {
    return contentType;
  }

  public List<AuxiliarBodyFieldDescriptor> getAuxiliarBodyField() {
    return auxiliarBodyField;
  }

  public OverrideResolverDescriptor getOverrideResolver() {
    return overrideResolver;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Every builder field starts as null, and a setter that is not called leaves null in the built
   * object. Setters return this so calls can be chained.
   */
  public static final class Builder {

    private String value;
    private SchemeDescriptor typeSchema;
    private String contentType;
    private List<AuxiliarBodyFieldDescriptor> auxiliarBodyField;
    private OverrideResolverDescriptor overrideResolver;
    private DescriptorElementLocation location;

    public Builder setValue(String value) {
      this.value = value;
      return this;
    }

    public Builder setTypeSchema(SchemeDescriptor typeSchema) {
      this.typeSchema = typeSchema;
      return this;
    }

    public Builder setContentType(String contentType) {
      this.contentType = contentType;
      return this;
    }

    public Builder setAuxiliarBodyField(List<AuxiliarBodyFieldDescriptor> auxiliarBodyField) {
      this.auxiliarBodyField = auxiliarBodyField;
      return this;
    }

    public Builder setOverrideResolver(OverrideResolverDescriptor overrideResolver) {
      this.overrideResolver = overrideResolver;
      return this;
    }

    public Builder setLocation(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * Reorders the builder fields to match the constructor's positional order. Each call creates a
     * new instance from the current builder state.
     */
    public AuxiliarBodyBindingDescriptor build() {
      return new AuxiliarBodyBindingDescriptor(typeSchema, contentType, value, auxiliarBodyField, overrideResolver,
                                               location);
    }
  }

}
