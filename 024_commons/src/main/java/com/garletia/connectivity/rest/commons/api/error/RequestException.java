/*
 * Wraps a failed HTTP response as a module error. The message is built from the status line and
 * the body, while the body and attributes stay available to handlers through the getters.
 */
package com.garletia.connectivity.rest.commons.api.error;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.exception.ModuleException;

import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;

/**
 * A request that failed with an error status: carries the {@link RestError}, the response body and its attributes.
 */
public class RequestException extends ModuleException {

  private final transient TypedValue<String> body;
  private final HttpResponseAttributes attributes;

  public RequestException(RestError error, TypedValue<String> body, HttpResponseAttributes attributes) {
    // For status 404 with reason Not Found, a null or empty body gives the message 404 Not Found,
    // and a body x gives 404 Not Found - x.
    super(String.format("%s %s%s", attributes.getStatusCode(), attributes.getReasonPhrase(),
                        body == null || body.getValue() == null || body.getValue().isEmpty() ? "" : " - " + body.getValue()),
          error);
    this.body = body;
    this.attributes = attributes;
  }

  @Override
  public RestError getType() {
    return (RestError) super.getType();
  }

  public TypedValue<String> getBody() {
    return body;
  }

  public HttpResponseAttributes getAttributes() {
    return attributes;
  }
}
