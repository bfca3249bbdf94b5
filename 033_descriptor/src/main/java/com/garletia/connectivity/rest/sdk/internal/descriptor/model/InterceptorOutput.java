package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * What an interceptor sets on the response: reason phrase, status code, headers and body expressions.
 */
public class InterceptorOutput {

  private final String reasonPhrase;
  private final String statusCode;
  private final String headers;
  private final String body;

  public InterceptorOutput(String reasonPhrase, String statusCode, String headers, String body) {
    this.reasonPhrase = reasonPhrase;
    this.statusCode = statusCode;
    this.headers = headers;
    this.body = body;
  }

  public String getReasonPhrase() {
    return reasonPhrase;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public String getHeaders() {
    return headers;
  }

  public String getBody() {
    return body;
  }
}
