package com.garletia.connectivity.rest.commons.internal.util;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.garletia.connectivity.rest.commons.api.configuration.StreamingType;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.operation.RequestParameters;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Collects the parts of one request: base URI, path with URI parameters, query parameters, headers and body.
 * Null values are skipped, so optional parameters that were not given add nothing.
 */
public class RestRequestBuilder {

  /**
   * How a query parameter with several values is sent: MULTIMAP repeats the key for each value, the others send
   * one value, the values joined by a comma (CSV), a space (SSV), a tab (TSV) or a pipe (PIPES).
   */
  public enum QueryParamFormat {
    MULTIMAP(null), CSV(","), SSV(" "), TSV("\t"), PIPES("|");

    private final String delimiter;

    QueryParamFormat(String delimiter) {
      this.delimiter = delimiter;
    }
  }

  private final String baseUri;
  private final String path;
  private final HttpConstants.Method method;
  private final Map<String, List<String>> uriParams = new LinkedHashMap<>();
  private final MultiMap<String, String> queryParams = new MultiMap<>();
  private final MultiMap<String, String> headers = new MultiMap<>();
  private QueryParamFormat queryParamFormat = QueryParamFormat.MULTIMAP;
  private TypedValue<InputStream> body;
  private StreamingType streamingType = StreamingType.AUTO;
  private HttpResponseInterceptorDescriptor responseInterceptorDescriptor;

  public RestRequestBuilder(String baseUri, String path, HttpConstants.Method method) {
    this.baseUri = baseUri;
    this.path = path;
    this.method = method;
  }

  public RestRequestBuilder(String baseUri, String path, HttpConstants.Method method, RequestParameters parameters) {
    this(baseUri, path, method);
    if (parameters != null) {
      if (parameters.getCustomQueryParams() != null) {
        parameters.getCustomQueryParams().entryList().forEach(e -> addQueryParam(e.getKey(), e.getValue()));
      }
      if (parameters.getCustomHeaders() != null) {
        parameters.getCustomHeaders().entryList().forEach(e -> addHeader(e.getKey(), e.getValue()));
      }
    }
  }

  public RestRequestBuilder setQueryParamFormat(QueryParamFormat queryParamFormat) {
    this.queryParamFormat = queryParamFormat;
    return this;
  }

  public RestRequestBuilder addHeader(String name, String value) {
    if (value != null) {
      headers.put(name, value);
    }
    return this;
  }

  /**
   * An array header, sent as that header's values, one per element.
   */
  public RestRequestBuilder addHeader(String name, List<String> values) {
    if (values != null) {
      values.forEach(value -> addHeader(name, value));
    }
    return this;
  }

  public RestRequestBuilder addQueryParam(String name, String value) {
    if (value != null) {
      queryParams.put(name, value);
    }
    return this;
  }

  /**
   * An array query parameter, sent as the query parameter format says; no values add nothing.
   */
  public RestRequestBuilder addQueryParam(String name, List<String> values) {
    if (values == null || values.isEmpty() || queryParamFormat.delimiter == null) {
      return addQueryParams(name, values);
    }
    return addQueryParam(name, String.join(queryParamFormat.delimiter, values));
  }

  public RestRequestBuilder addQueryParams(String name, List<String> values) {
    if (values != null) {
      values.forEach(value -> addQueryParam(name, value));
    }
    return this;
  }

  public RestRequestBuilder addUriParam(String name, String value) {
    return value == null ? this : addUriParam(name, List.of(value));
  }

  /**
   * An array URI parameter, its values joined by commas as OAS's default path style ({@code simple}) sends them.
   */
  public RestRequestBuilder addUriParam(String name, List<String> values) {
    if (values != null) {
      uriParams.put(name, values);
    }
    return this;
  }

  /**
   * Adds each entry whose value is given, as text; a collection value adds one query parameter per element.
   */
  public RestRequestBuilder addQueryParams(Map<String, ?> values) {
    values.forEach((name, value) -> forEachValue(value, v -> addQueryParam(name, v)));
    return this;
  }

  public RestRequestBuilder addUriParams(Map<String, ?> values) {
    values.forEach((name, value) -> {
      List<String> list = new ArrayList<>();
      forEachValue(value, list::add);
      if (!list.isEmpty()) {
        addUriParam(name, list);
      }
    });
    return this;
  }

  public RestRequestBuilder addHeaderParams(Map<String, ?> values) {
    values.forEach((name, value) -> forEachValue(value, v -> addHeader(name, v)));
    return this;
  }

  private static void forEachValue(Object value, Consumer<String> add) {
    if (value instanceof Collection) {
      ((Collection<?>) value).forEach(element -> forEachValue(element, add));
    } else if (value != null) {
      add.accept(String.valueOf(value));
    }
  }

  public RestRequestBuilder setBody(TypedValue<InputStream> body, StreamingType streamingType) {
    this.body = body;
    this.streamingType = streamingType;
    return this;
  }

  public RestRequestBuilder responseInterceptorDescriptor(HttpResponseInterceptorDescriptor responseInterceptorDescriptor) {
    this.responseInterceptorDescriptor = responseInterceptorDescriptor;
    return this;
  }

  public HttpConstants.Method getMethod() {
    return method;
  }

  public String getBaseUri() {
    return baseUri;
  }

  public String getPath() {
    return path;
  }

  /**
   * The base URI joined with the path, each {@code {name}} replaced by its URI parameter's values, each URL-encoded,
   * joined by commas.
   */
  public String getUri() {
    String resolvedPath = path;
    for (Map.Entry<String, List<String>> uriParam : uriParams.entrySet()) {
      resolvedPath = resolvedPath.replace("{" + uriParam.getKey() + "}", uriParam.getValue().stream()
          .map(RestRequestBuilder::encodePathSegment).collect(Collectors.joining(",")));
    }
    String base = baseUri.endsWith("/") ? baseUri.substring(0, baseUri.length() - 1) : baseUri;
    return resolvedPath.isEmpty() || resolvedPath.startsWith("/") ? base + resolvedPath : base + "/" + resolvedPath;
  }

  /**
   * Percent-encodes a value as one path segment (UTF-8, a space as %20), the way {@link #getUri()} encodes URI
   * parameters.
   */
  public static String encodePathSegment(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }

  public MultiMap<String, String> getQueryParams() {
    return queryParams;
  }

  public QueryParamFormat getQueryParamFormat() {
    return queryParamFormat;
  }

  public MultiMap<String, String> getHeaders() {
    return headers;
  }

  public TypedValue<InputStream> getBody() {
    return body;
  }

  public StreamingType getStreamingType() {
    return streamingType;
  }

  public HttpResponseInterceptorDescriptor getResponseInterceptorDescriptor() {
    return responseInterceptorDescriptor;
  }
}
