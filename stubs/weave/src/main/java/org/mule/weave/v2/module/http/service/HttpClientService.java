/*
 * Stand-in for the DataWeave engine's HTTP module (org.mule.weave.v2.module.http): only the members
 * that this project calls.
 */
package org.mule.weave.v2.module.http.service;

/** Service that the engine asks for the HTTP client of a configuration. */
public interface HttpClientService {
  HttpClient getClient(HttpClientConfiguration clientConfiguration);
}
