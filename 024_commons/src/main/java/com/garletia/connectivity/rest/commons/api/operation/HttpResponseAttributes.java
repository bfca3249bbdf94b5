/*
 * Immutable holder of a response's status code, reason phrase and headers, fixed at construction
 * and read through getters; toString prints all three, headers included.
 */
package com.garletia.connectivity.rest.commons.api.operation;

import java.io.Serializable;

import org.mule.runtime.api.util.MultiMap;

/**
 * Status code, reason phrase and headers of an HTTP response, the attributes of every operation result.
 */
public class HttpResponseAttributes implements Serializable {

  private final int statusCode;
  private final String reasonPhrase;
  private final MultiMap<String, String> headers;

  public HttpResponseAttributes(int statusCode, String reasonPhrase, MultiMap<String, String> headers) {
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
    this.headers = headers;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getReasonPhrase() {
    return reasonPhrase;
  }

  public MultiMap<String, String> getHeaders() {
    return headers;
  }

  @Override
  public String toString() {
    return "HttpResponseAttributes{statusCode=" + statusCode + ", reasonPhrase=" + reasonPhrase + ", headers=" + headers + "}";
  }
}
