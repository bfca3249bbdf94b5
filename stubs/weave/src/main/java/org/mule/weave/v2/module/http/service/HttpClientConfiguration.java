/*
 * Stand-in for the DataWeave engine's HTTP module (org.mule.weave.v2.module.http): only the members
 * that this project calls.
 */
package org.mule.weave.v2.module.http.service;

/** Configuration of an HTTP client; the project only builds the default one. */
public class HttpClientConfiguration {

  public static class Builder {
    public HttpClientConfiguration build() {
      return new HttpClientConfiguration();
    }
  }
}
