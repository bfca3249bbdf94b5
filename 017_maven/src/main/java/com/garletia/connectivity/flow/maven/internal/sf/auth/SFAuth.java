/*
 * Contract for signing outgoing HTTP requests with credentials and exposing the instance URI
 * learned during authentication.
 */
package com.garletia.connectivity.flow.maven.internal.sf.auth;

import java.net.URI;
import java.net.http.HttpRequest;

public interface SFAuth {
  HttpRequest.Builder authorize(HttpRequest.Builder requestBuilder) throws Exception;

  URI getInstanceURI();

  void authenticate() throws Exception;
}
