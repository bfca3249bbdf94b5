/*
 * Plugs value providers defined inline at body level into the shared check that inline binding
 * parameters exist. The generic base class receives the descriptors from ValidationUtils and reads
 * the HTTP request of each.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

public class ValueProviderBodyLevelInlineBindingParametersExistsRule
    extends AbstractResolverInlineBindingParametersExistsRule<ValueProviderDefinitionDescriptor> {

  /**
   * Label handed to the base class constructor.
   */
  private static final String RESOLVER_TYPE = "value provider";

  public ValueProviderBodyLevelInlineBindingParametersExistsRule() {
    super(RESOLVER_TYPE);
  }

  @Override
  protected List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connectorDescriptor) {
    return ValidationUtils.getValueProviderBodyLevelInlineDescriptors(connectorDescriptor);
  }

  @Override
  protected HttpRequestDataExpressionDescriptor getResolverDescriptor(ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor> reference) {
    // The reference is cast to ValueProviderDefinitionDescriptor to reach its request; a reference
    // of any other runtime type raises ClassCastException.
    return ((ValueProviderDefinitionDescriptor) reference).getRequest();
  }

}
