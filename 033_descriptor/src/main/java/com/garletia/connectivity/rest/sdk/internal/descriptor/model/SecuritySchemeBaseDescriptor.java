package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * A security scheme of the descriptor given by name, kind and custom parameters alone.
 */
public class SecuritySchemeBaseDescriptor extends SecuritySchemeDescriptor {

  public SecuritySchemeBaseDescriptor(String name, DescriptorSecurityKind kind, List<ParameterDescriptor> headers, List<ParameterDescriptor> queryParameters, DescriptorElementLocation location) {
    super(name, kind, headers, queryParameters, null, null, null, null, location);
  }
}
