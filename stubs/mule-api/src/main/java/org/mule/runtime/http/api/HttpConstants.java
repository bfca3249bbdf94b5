/* Stand-in for the extension host API type HttpConstants: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api;

public final class HttpConstants {

  private HttpConstants() {}

  public enum Method {
    GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS, TRACE, CONNECT
  }

  public enum Protocol {
    HTTP("http"), HTTPS("https");

    private final String scheme;

    Protocol(String scheme) {
      this.scheme = scheme;
    }

    public String getScheme() {
      return scheme;
    }
  }
}
