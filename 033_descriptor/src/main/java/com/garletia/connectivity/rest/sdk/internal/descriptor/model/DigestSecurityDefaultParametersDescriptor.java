/*
 * Model of the default username and password parameters for digest security, tied to a source
 * location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class DigestSecurityDefaultParametersDescriptor extends DefaultParameters {

  private final SecurityDefaultParameterDescriptor username;
  private final SecurityDefaultParameterDescriptor password;

  /**
   * Location comes first. Username and password share a type, so their order decides which is
   * which.
   */
  public DigestSecurityDefaultParametersDescriptor(DescriptorElementLocation location,
                                                   SecurityDefaultParameterDescriptor username,
                                                   SecurityDefaultParameterDescriptor password) {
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
