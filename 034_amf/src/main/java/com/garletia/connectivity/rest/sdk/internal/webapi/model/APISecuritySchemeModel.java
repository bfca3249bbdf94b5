/*
 * Holds one security scheme of an API spec as fields that subclasses fill, read through plain
 * getters. The fields cover its name and kind, the extra headers and query parameters it adds, and
 * its access token URI, authorization URI and scopes.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.model;

import java.util.List;

/**
 * A security scheme of an API spec. Subclasses fill the protected fields.
 */
public abstract class APISecuritySchemeModel {

  protected String name;
  protected APISecuritySchemeType securitySchemeType;
  protected List<APIParameterModel> customHeaders;
  protected List<APIParameterModel> customQueryParams;
  protected String accessTokenUri;
  protected String authorizationUri;
  protected List<String> scopes;

  public String getName() {
    return name;
  }

  public APISecuritySchemeType getSecuritySchemeType() {
    return securitySchemeType;
  }

  public List<APIParameterModel> getCustomHeaders() {
    return customHeaders;
  }

  public List<APIParameterModel> getCustomQueryParams() {
    return customQueryParams;
  }

  public String getAccessTokenUri() {
    return accessTokenUri;
  }

  public String getAuthorizationUri() {
    return authorizationUri;
  }

  public List<String> getScopes() {
    return scopes;
  }
}
