package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.BasicAuthDefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.BearerAuthDefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.DigestAuthDefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.SecurityDefaultParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.SecurityDefaultParameters;

/**
 * Holds the default parameters (display data of username, password or token) of a built-in
 * security scheme until the model is built.
 */
public class SecurityDefaultParametersBuilder {

  private SecurityDefaultParameters securityDefaultParameters;

  public SecurityDefaultParametersBuilder basic(SecurityDefaultParameter username, SecurityDefaultParameter password) {
    this.securityDefaultParameters = new BasicAuthDefaultParameters(username, password);
    return this;
  }

  public SecurityDefaultParametersBuilder digest(SecurityDefaultParameter username, SecurityDefaultParameter password) {
    this.securityDefaultParameters = new DigestAuthDefaultParameters(username, password);
    return this;
  }

  public SecurityDefaultParametersBuilder bearer(SecurityDefaultParameter token) {
    this.securityDefaultParameters = new BearerAuthDefaultParameters(token);
    return this;
  }

  /** The default parameters, or null when none were set. */
  public SecurityDefaultParameters build() {
    return securityDefaultParameters;
  }
}
