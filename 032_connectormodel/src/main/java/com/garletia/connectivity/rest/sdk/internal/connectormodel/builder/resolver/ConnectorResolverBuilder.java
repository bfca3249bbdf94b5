/*
 * Builds a ResolverReference from a reference descriptor and an already built definition of type
 * T. The declared parameters become ResolverParameters, the passed arguments become Arguments, and
 * the declaration wraps the given definition. Because the caller builds the definition, the same
 * method serves any resolver kind.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.expression.DataWeaveExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDeclaration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns a reference to a declared resolver into the model's reference, carrying the declaration
 * with its built definition and the arguments passed.
 */
public class ConnectorResolverBuilder {

  public <T extends ResolverDefinition<?>> ResolverReference<T> buildResolverReference(
      ResolverReferenceDescriptor<?> referenceDescriptor, T definition) {
    ResolverDeclarationDescriptor<?> declaration = referenceDescriptor.getDeclaration();
    // ParameterDataType.forName returns null for an unknown name, so such a parameter gets a null
    // data type instead of failing here.
    List<ResolverParameter> parameters = declaration.getParameters().stream()
        .map(p -> new ResolverParameter(p.getName(), ParameterDataType.forName(p.getDataType()), p.getRequired()))
        .collect(Collectors.toList());
    // Argument values get the same treatment as request bindings: a missing value yields an
    // expression with null text.
    List<Argument> arguments = referenceDescriptor.getArguments().stream()
        .map(a -> new Argument(a.getName(), new DataWeaveExpression(a.getValue() == null ? null : a.getValue().getExpression())))
        .collect(Collectors.toList());
    return new ResolverReference<>(new ResolverDeclaration<>(declaration.getName(), parameters, definition), arguments);
  }
}
