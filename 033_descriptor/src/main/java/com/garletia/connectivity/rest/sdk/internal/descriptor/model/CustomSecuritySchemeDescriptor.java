/*
 * Custom security scheme model that adds a fully qualified name string to the fields kept by the
 * base scheme descriptor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class CustomSecuritySchemeDescriptor extends SecuritySchemeBaseDescriptor {

  private final String fqn;

  public CustomSecuritySchemeDescriptor(String name, DescriptorSecurityKind kind, String fqn,
      List<ParameterDescriptor> headers, List<ParameterDescriptor> queryParameters,
      DescriptorElementLocation location) {
    // The name, kind, headers, query parameters and location are handed to the base class. Only
    // the name string is kept here.
    super(name, kind, headers, queryParameters, location);
    this.fqn = fqn;
  }

  public String getFqn() {
    return fqn;
  }
}
