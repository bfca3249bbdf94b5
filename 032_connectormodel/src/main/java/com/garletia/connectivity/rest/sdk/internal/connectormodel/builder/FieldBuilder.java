/*
 * Gathers a body field's name together with a value-provider builder and an override-resolver
 * builder. Both inner builders are created with the field and handed out by reference, so callers
 * configure them in place. build then assembles a Field from the name and whatever each inner
 * builder yields at that moment.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.metadata.OverrideResolverBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ValueProviderBuilder;

/**
 * Collects a body field: its name, value provider and type resolver.
 */
public class FieldBuilder {

  private final String name;
  private final ValueProviderBuilder valueProviderBuilder = new ValueProviderBuilder();
  private final OverrideResolverBuilder httpOverrideResolverBuilder = new OverrideResolverBuilder();

  public FieldBuilder(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public ValueProviderBuilder getValueProviderBuilder() {
    return valueProviderBuilder;
  }

  public OverrideResolverBuilder getHttpOverrideResolverBuilder() {
    return httpOverrideResolverBuilder;
  }

  /**
   * Each call builds afresh from the inner builders' current state, so changes made to them after
   * one build show up in the next.
   */
  public Field build() {
    return new Field(name, valueProviderBuilder.build(), httpOverrideResolverBuilder.build());
  }
}
