/*
 * Fixes the generic declaration builder to value provider definitions; its constructor reference
 * makes each definition call start from a new ValueProviderDefinitionBuilder, so earlier settings
 * don't carry over.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.ResolverDeclarationBuilder;
import com.garletia.connectivity.rest.commons.internal.model.valueprovider.ValueProviderResolverDefinition;

/**
 * Declares a value provider resolver of a generated connector.
 */
public class ValueProviderResolverDeclarationBuilder
    extends ResolverDeclarationBuilder<ValueProviderResolverDefinition, ValueProviderDefinitionBuilder> {

  public ValueProviderResolverDeclarationBuilder(String name) {
    super(name, ValueProviderDefinitionBuilder::new);
  }
}
