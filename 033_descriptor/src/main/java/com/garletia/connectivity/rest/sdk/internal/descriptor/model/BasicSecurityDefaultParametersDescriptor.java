/*
 * Model of the default username and password parameters for basic security, tied to a source
 * location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class BasicSecurityDefaultParametersDescriptor extends DefaultParameters {

  private final SecurityDefaultParameterDescriptor username;
  private final SecurityDefaultParameterDescriptor password;

  /**
   * The location comes first here, unlike the model classes that take it last. Username and
   * password have the same type, so swapping them still compiles.
   */
  public BasicSecurityDefaultParametersDescriptor(DescriptorElementLocation location,
      SecurityDefaultParameterDescriptor username, SecurityDefaultParameterDescriptor password) {
    super(location);
    this.username = username;
    this.password = password;
  }

  public SecurityDefaultParameterDescriptor getUsername() {
    return username;
  }

  public SecurityDefaultParameterDescriptor getPassword() {
    return password;
  }
}
