/*
 * Pairs a nullable security scheme with a nullable OAuth 2 flow, serving as the connection model
 * that CcmTranslatorConfig turns into a connection name.
 */
package com.garletia.connectivity.codegen.api.ccm.config;

import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;

import org.jspecify.annotations.Nullable;

public class AmfConnection {

  private final @Nullable SecurityScheme scheme;
  private final @Nullable OAuth2Flow flow;

  public AmfConnection(@Nullable SecurityScheme scheme, @Nullable OAuth2Flow flow) {
    this.scheme = scheme;
    this.flow = flow;
  }

  public @Nullable SecurityScheme getScheme() {
    return this.scheme;
  }

  public @Nullable OAuth2Flow getFlow() {
    return this.flow;
  }
}
