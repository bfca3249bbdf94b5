/*
 * Model of the default token parameter for bearer security, tied to a source location and stored
 * once through the constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class BearerSecurityDefaultParametersDescriptor extends DefaultParameters {

  private final SecurityDefaultParameterDescriptor token;

  public BearerSecurityDefaultParametersDescriptor(DescriptorElementLocation location,
      SecurityDefaultParameterDescriptor token) {
    super(location);
    this.token = token;
  }

  public SecurityDefaultParameterDescriptor getToken() {
    return token;
  }
}
