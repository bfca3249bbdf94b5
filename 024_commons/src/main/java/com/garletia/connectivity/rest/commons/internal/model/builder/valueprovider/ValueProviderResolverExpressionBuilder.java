package com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.ResolverExpressionBuilder;

/**
 * Describes, in a generated connector, how a value provider resolver gets its values.
 */
public class ValueProviderResolverExpressionBuilder extends ResolverExpressionBuilder<ValueProviderDefinitionBuilder> {

  public ValueProviderResolverExpressionBuilder() {
    super(ValueProviderDefinitionBuilder::new);
  }
}
