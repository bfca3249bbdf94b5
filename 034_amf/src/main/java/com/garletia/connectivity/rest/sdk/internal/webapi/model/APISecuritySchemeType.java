package com.garletia.connectivity.rest.sdk.internal.webapi.model;

/**
 * Security scheme kinds of an API spec, as the generator tells them apart.
 */
public enum APISecuritySchemeType {

  BASIC_AUTH,
  BEARER_AUTH,
  PASS_THROUGH,
  DIGEST,
  OAUTH2_AUTHORIZATION_CODE,
  OAUTH2_CLIENT_CREDENTIALS,
  CUSTOM,
  NOT_SUPPORTED;
}
