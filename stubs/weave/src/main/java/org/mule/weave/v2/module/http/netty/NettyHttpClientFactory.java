/*
 * Stand-in for the DataWeave engine's HTTP module (org.mule.weave.v2.module.http): only the members
 * that this project calls.
 */
package org.mule.weave.v2.module.http.netty;

import org.mule.weave.v2.module.http.service.HttpClient;
import org.mule.weave.v2.module.http.service.HttpClientConfiguration;

/** Factory of the engine's own HTTP client, which belongs to the DataWeave engine. */
public class NettyHttpClientFactory {

  private NettyHttpClientFactory() {
  }

  public static HttpClient create(HttpClientConfiguration configuration) {
    throw new UnsupportedOperationException("No DataWeave engine is present: its HTTP client is not available");
  }
}
