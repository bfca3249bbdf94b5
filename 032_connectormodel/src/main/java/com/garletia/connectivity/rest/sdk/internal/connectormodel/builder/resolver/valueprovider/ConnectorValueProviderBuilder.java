/*
 * Chooses how to build a value provider by the runtime kind of the descriptor. A reference is
 * built into a ResolverReference after its declaration's definition is built first. A definition
 * is built directly, and any other kind throws. The request part of a definition is converted by
 * ConnectorDataExpressionBuilder.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.ConnectorDataExpressionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.ConnectorResolverBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

/**
 * Turns a value provider of the descriptor (inline or a reference to a declared one) into the
 * connector model's value provider.
 */
public class ConnectorValueProviderBuilder {

  private final ConnectorResolverBuilder resolverBuilder = new ConnectorResolverBuilder();
  private final ConnectorDataExpressionBuilder dataExpressionBuilder = new ConnectorDataExpressionBuilder();

  /** Null for a null descriptor. */
  public ResolverExpression<ValueProviderDefinition> buildValueProvider(
      ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> descriptor) {
    if (descriptor == null) {
      return null;
    }
    if (descriptor instanceof ResolverReferenceDescriptor) {
      // The cast is unchecked: generic arguments are erased, so only the raw type was tested
      // above.
      ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor> reference =
          (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>) descriptor;
      // The declaration's definition is built here and passed in, so the reference carries a
      // complete ValueProviderDefinition.
      return resolverBuilder.buildResolverReference(reference, buildDefinition(reference.getDeclaration().getDefinition()));
    }
    if (descriptor instanceof ResolverDefinitionDescriptor) {
      return buildDefinition((ValueProviderDefinitionDescriptor) descriptor);
    }
    // Reached for any descriptor that is neither a reference nor a definition.
    throw new IllegalArgumentException("ResolverExpressionDescriptor not supported, this is a bug.");
  }

  private ValueProviderDefinition buildDefinition(ValueProviderDefinitionDescriptor definition) {
    // A definition without a request gets a null request expression, since the request conversion
    // returns null for null; the other values pass through unchanged.
    return new ValueProviderDefinition(dataExpressionBuilder.buildHttpRequestDataExpression(definition.getRequest()),
                                       definition.getItemsExtractionExpression(), definition.getItemValueExpression(),
                                       definition.getItemDisplayNameExpression(), definition.getScript(),
                                       definition.getFqn());
  }
}
