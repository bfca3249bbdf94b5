/* Stand-in for the extension host API type HttpResponseBuilder: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.message.response;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.BaseHttpMessage;

/**
 * Builds an {@link HttpResponse}.
 */
public class HttpResponseBuilder {

  private int statusCode = 200;
  private String reasonPhrase = "";
  private MultiMap<String, String> headers = new MultiMap<>();
  private HttpEntity entity;

  public HttpResponseBuilder statusCode(Integer statusCode) {
    this.statusCode = statusCode;
    return this;
  }

  public HttpResponseBuilder reasonPhrase(String reasonPhrase) {
    this.reasonPhrase = reasonPhrase;
    return this;
  }

  public HttpResponseBuilder headers(MultiMap<String, String> headers) {
    this.headers = new MultiMap<>(headers);
    return this;
  }

  public HttpResponseBuilder addHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  public HttpResponseBuilder entity(HttpEntity entity) {
    this.entity = entity;
    return this;
  }

  public HttpResponse build() {
    return new DefaultHttpResponse(statusCode, reasonPhrase, headers, entity);
  }

  private static class DefaultHttpResponse extends BaseHttpMessage implements HttpResponse {

    private final int statusCode;
    private final String reasonPhrase;

    DefaultHttpResponse(int statusCode, String reasonPhrase, MultiMap<String, String> headers, HttpEntity entity) {
      super(headers, entity);
      this.statusCode = statusCode;
      this.reasonPhrase = reasonPhrase;
    }

    @Override
    public int getStatusCode() {
      return statusCode;
    }

    @Override
    public String getReasonPhrase() {
      return reasonPhrase;
    }
  }
}
