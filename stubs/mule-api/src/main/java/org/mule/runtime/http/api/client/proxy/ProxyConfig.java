/* Stand-in for the extension host API type ProxyConfig: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.client.proxy;

/**
 * The HTTP proxy that a client sends its requests through.
 */
public interface ProxyConfig {

  String getHost();

  int getPort();

  String getUsername();

  String getPassword();

  String getNonProxyHosts();
}
