package com.garletia.connectors.status.custom;

import com.garletia.connectivity.rest.commons.api.connection.BaseConnectionProvider;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Parameter;

/**
 * The connector author's own connection provider, which the descriptor's custom security scheme apiKey names by fqn
 * and the user adds to the written project: it sends the API key in the X-Api-Key header of each request.
 */
@Alias("apiKey")
public class ApiKeyConnectionProvider extends BaseConnectionProvider {

  @Parameter
  private String baseUri;

  @Parameter
  private String apiKey;

  @Override
  public String getBaseUri() {
    return baseUri;
  }

  @Override
  protected MultiMap<String, String> getDefaultHeaders() {
    MultiMap<String, String> headers = super.getDefaultHeaders();
    headers.put("X-Api-Key", apiKey);
    return headers;
  }
}
