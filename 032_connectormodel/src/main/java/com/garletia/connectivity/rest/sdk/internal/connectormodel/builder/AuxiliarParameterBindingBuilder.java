/*
 * Mutable builder that accumulates one binding and turns it into a ParameterBinding. Name and
 * parameter type are fixed at construction. The value and ignored setting are merged in by
 * repeated calls. Field builders and the override resolver builder are handed out to be filled in
 * place. build converts every collected field builder and the resolver builder into their built
 * forms.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.metadata.OverrideResolverBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Collects a binding of an operation adapter: the parameter or body it sets, the expression that
 * gives the value, and the type and fields of a body binding.
 */
public class AuxiliarParameterBindingBuilder {

  private final String name;
  private final ParameterType parameterType;
  private String value;
  private Boolean ignored;
  private final TypeDefinitionBuilder typeDefinitionBuilder = new TypeDefinitionBuilder();
  private final List<FieldBuilder> fieldBuilders = new ArrayList<>();
  private final OverrideResolverBuilder httpOverrideResolverBuilder = new OverrideResolverBuilder();

  public AuxiliarParameterBindingBuilder(String name, ParameterType parameterType) {
    this.name = name;
    this.parameterType = parameterType;
  }

  public String getName() {
    return name;
  }

  public ParameterType getParameterType() {
    return parameterType;
  }

  public AuxiliarParameterBindingBuilder value(String value) {
    // A null argument keeps the earlier value, so sources can be layered: value("a") then
    // value(null) leaves "a", and a later value("b") replaces it.
    this.value = ObjectUtils.defaultIfNull(value, this.value);
    return this;
  }

  public AuxiliarParameterBindingBuilder ignored(Boolean ignored) {
    // Same merge rule as value: null leaves ignored as it was, and it stays null until a non-null
    // value arrives.
    this.ignored = ObjectUtils.defaultIfNull(ignored, this.ignored);
    return this;
  }

  public TypeDefinitionBuilder getTypeDefinitionBuilder() {
    return typeDefinitionBuilder;
  }

  public List<FieldBuilder> getFieldBuilders() {
    return fieldBuilders;
  }

  public OverrideResolverBuilder getHttpOverrideResolverBuilder() {
    return httpOverrideResolverBuilder;
  }

  public ParameterBinding build() {
    return new ParameterBinding(parameterType, name, value, ignored,
                                fieldBuilders.stream().map(FieldBuilder::build).collect(Collectors.toList()),
                                httpOverrideResolverBuilder.build());
  }
}
