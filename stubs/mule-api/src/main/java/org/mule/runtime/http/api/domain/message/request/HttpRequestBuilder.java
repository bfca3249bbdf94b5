/* Stand-in for the extension host API type HttpRequestBuilder: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain.message.request;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.BaseHttpMessage;

/**
 * Builds an {@link HttpRequest}; the query parameters are appended to the URI, URL-encoded.
 */
public class HttpRequestBuilder {

  private String method = "GET";
  private String uri;
  private MultiMap<String, String> queryParams = new MultiMap<>();
  private MultiMap<String, String> headers = new MultiMap<>();
  private HttpEntity entity;

  public HttpRequestBuilder method(String method) {
    this.method = method;
    return this;
  }

  public HttpRequestBuilder method(HttpConstants.Method method) {
    return method(method.name());
  }

  public HttpRequestBuilder uri(String uri) {
    this.uri = uri;
    return this;
  }

  public HttpRequestBuilder uri(URI uri) {
    return uri(uri.toString());
  }

  public HttpRequestBuilder queryParams(MultiMap<String, String> queryParams) {
    this.queryParams = new MultiMap<>(queryParams);
    return this;
  }

  public HttpRequestBuilder addQueryParam(String name, String value) {
    queryParams.put(name, value);
    return this;
  }

  public HttpRequestBuilder headers(MultiMap<String, String> headers) {
    this.headers = new MultiMap<>(headers);
    return this;
  }

  public HttpRequestBuilder addHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  public HttpRequestBuilder entity(HttpEntity entity) {
    this.entity = entity;
    return this;
  }

  public HttpRequest build() {
    StringBuilder full = new StringBuilder(uri);
    String separator = uri.contains("?") ? "&" : "?";
    for (Map.Entry<String, String> param : queryParams.entryList()) {
      full.append(separator).append(encode(param.getKey()));
      if (param.getValue() != null) {
        full.append('=').append(encode(param.getValue()));
      }
      separator = "&";
    }
    // The request keeps this builder's own query map, so later addQueryParam calls change
    // getQueryParams but not the URI; the library builds immutable copies.
    return new DefaultHttpRequest(method, URI.create(full.toString()), queryParams, headers, entity);
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }

  private static class DefaultHttpRequest extends BaseHttpMessage implements HttpRequest {

    private final String method;
    private final URI uri;
    private final MultiMap<String, String> queryParams;

    DefaultHttpRequest(String method, URI uri, MultiMap<String, String> queryParams, MultiMap<String, String> headers,
                       HttpEntity entity) {
      super(headers, entity);
      this.method = method;
      this.uri = uri;
      this.queryParams = queryParams;
    }

    @Override
    public String getMethod() {
      return method;
    }

    @Override
    public URI getUri() {
      return uri;
    }

    @Override
    public String getPath() {
      return uri.getPath();
    }

    @Override
    public MultiMap<String, String> getQueryParams() {
      return queryParams;
    }
  }
}
