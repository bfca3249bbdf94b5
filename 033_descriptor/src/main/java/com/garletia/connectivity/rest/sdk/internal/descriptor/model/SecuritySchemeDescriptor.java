/*
 * Marks a security scheme as one of the built-in kinds. It adds no state and has a single
 * constructor that forwards all nine values to its base class.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * A built-in security scheme (basic, OAuth 2, API key, ...) declared in the descriptor.
 */
public class SecuritySchemeDescriptor extends SecuritySchemeBaseDescriptor {

  public SecuritySchemeDescriptor(String name, DescriptorSecurityKind kind, List<ParameterDescriptor> headers, List<ParameterDescriptor> queryParameters, TestConnectionDescriptor testConnection, ExpressionDescriptor refreshTokenConditionExpression, Boolean ignored, DefaultParameters defaultParameters, DescriptorElementLocation location) {
    // Forwards every value unchanged, so behaviour is the same as the base class's full
    // constructor.
    super(name, kind, headers, queryParameters, testConnection, refreshTokenConditionExpression, ignored, defaultParameters, location);
  }
}
