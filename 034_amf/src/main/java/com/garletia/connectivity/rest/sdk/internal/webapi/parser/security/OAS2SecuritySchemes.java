package com.garletia.connectivity.rest.sdk.internal.webapi.parser.security;

/**
 * Security scheme type names that OAS 2 documents use.
 */
public class OAS2SecuritySchemes {

  /** API key schemes, as OAS 2 ("apiKey") and as converted documents may name them. */
  public static final String[] API_KEY = {"apiKey", "api_key", "API Key"};

  private OAS2SecuritySchemes() {}
}
