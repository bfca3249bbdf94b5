/*
 * Holds the display name and description of the username and password fields of digest
 * authentication. Each is a SecurityDefaultParameter that the constructor receives and the getters
 * return unchanged.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

/**
 * Default parameters of digest authentication: username and password.
 */
public class DigestAuthDefaultParameters extends SecurityDefaultParameters {

  private final SecurityDefaultParameter username;
  private final SecurityDefaultParameter password;

  public DigestAuthDefaultParameters(SecurityDefaultParameter username, SecurityDefaultParameter password) {
    this.username = username;
    this.password = password;
  }

  public SecurityDefaultParameter getUsername() {
    return username;
  }

  public SecurityDefaultParameter getPassword() {
    return password;
  }
}
