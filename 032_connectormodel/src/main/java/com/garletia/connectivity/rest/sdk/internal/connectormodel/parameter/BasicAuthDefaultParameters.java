/*
 * Holds the default username and password parameters for basic authentication. The constructor
 * replaces a null argument with a new empty parameter from the inherited empty(), so neither
 * getter returns null.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import org.apache.commons.lang3.ObjectUtils;

public class BasicAuthDefaultParameters extends SecurityDefaultParameters {

  private final SecurityDefaultParameter username;
  private final SecurityDefaultParameter password;

  public BasicAuthDefaultParameters(SecurityDefaultParameter username, SecurityDefaultParameter password) {
    // Calling empty() inside the constructor is possible because empty() reads no fields of this
    // object.
    this.username = (SecurityDefaultParameter) ObjectUtils.defaultIfNull(username, this.empty());
    this.password = (SecurityDefaultParameter) ObjectUtils.defaultIfNull(password, this.empty());
  }

  public SecurityDefaultParameter getUsername() {
    return this.username;
  }

  public SecurityDefaultParameter getPassword() {
    return this.password;
  }
}
