/*
 * Immutable description of one response interceptor of the generated connector. It holds an
 * expression, the status code, reason phrase, headers and body, and an onError flag. All values
 * are stored exactly as given, with no parsing or checks here.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel;

/**
 * A response interceptor: when its expression holds, it replaces status, reason, headers and body.
 */
public class ConnectorInterceptor {

  private final String expression;
  private final String reasonPhrase;
  private final String statusCode;
  private final String headers;
  private final String body;
  private final boolean onError;

  public ConnectorInterceptor(String expression, String reasonPhrase, String statusCode, String headers, String body, boolean onError) {
    this.expression = expression;
    this.reasonPhrase = reasonPhrase;
    this.statusCode = statusCode;
    this.headers = headers;
    this.body = body;
    this.onError = onError;
  }

  public String getExpression() {
    return expression;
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

  public boolean isOnError() {
    return onError;
  }
}
