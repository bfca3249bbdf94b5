/* Stand-in for the extension host API type HttpServerProperties: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.server;

public final class HttpServerProperties {

  /**
   * Whether header names keep the case they were given in.
   */
  public static boolean PRESERVE_HEADER_CASE = Boolean.getBoolean("http.headers.preserveCase");

  private HttpServerProperties() {}
}
