/*
 * Holds the default bearer token parameter. The constructor replaces a null token with a new empty
 * parameter, so getToken never returns null.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import org.apache.commons.lang3.ObjectUtils;

public class BearerAuthDefaultParameters extends SecurityDefaultParameters {

  private final SecurityDefaultParameter token;

  public BearerAuthDefaultParameters(SecurityDefaultParameter token) {
    this.token = (SecurityDefaultParameter) ObjectUtils.defaultIfNull(token, empty());
  }

  public SecurityDefaultParameter getToken() {
    return this.token;
  }
}
