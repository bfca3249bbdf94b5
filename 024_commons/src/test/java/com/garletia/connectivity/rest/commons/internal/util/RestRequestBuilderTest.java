/*
 * Checks how RestRequestBuilder turns URI, query, header and body parts into a request. Two tests
 * send through a DefaultRestConnection to a local server that echoes, in one line, the method, the
 * request URI, the X-Tag header values and the body. The other two tests inspect the built URI and
 * query parameters directly. The connection has base path / and a default query parameter key=k1,
 * so every echoed URI starts with that parameter.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.garletia.connectivity.rest.commons.api.configuration.StreamingType;
import com.garletia.connectivity.rest.commons.api.connection.DefaultRestConnection;
import com.garletia.connectivity.rest.commons.api.connection.LocalRestServer;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.sun.net.httpserver.HttpExchange;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Sends a built request through the connection to a local server that echoes what it received.
 */
class RestRequestBuilderTest {

  private LocalRestServer server;
  private DefaultRestConnection connection;

  @BeforeEach
  void start() throws Exception {
    // The header part prints the list of all X-Tag values, such as [h1, h2], or null when the
    // header is absent.
    server = new LocalRestServer("text/plain; charset=UTF-8", exchange -> 200,
                                 exchange -> exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                                     + exchange.getRequestHeaders().get("X-Tag") + " " + readBody(exchange));
    MultiMap<String, String> defaultQueryParams = new MultiMap<>();
    defaultQueryParams.put("key", "k1");
    // Base path / joins the relative path items/{id} into /items/7 without a doubled slash.
    connection = server.connect("/", defaultQueryParams, new MultiMap<>());
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private static String readBody(HttpExchange exchange) {
    try {
      return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Test
  void customParametersRepeatedQueryValuesAndBodyReachTheServer() throws Exception {
    EntityRequestParameters parameters = new EntityRequestParameters();
    // Custom parameters from EntityRequestParameters are sent together with the ones added on the
    // builder.
    parameters.getCustomQueryParams().put("q", "x");
    parameters.getCustomHeaders().put("X-Tag", "h1");
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "items/{id}", HttpConstants.Method.POST, parameters)
        .addUriParam("id", "7").addQueryParams("tag", java.util.List.of("a", "b")).addHeader("X-Tag", "h2")
        .setBody(new TypedValue<InputStream>(new ByteArrayInputStream("{\"n\":1}".getBytes(StandardCharsets.UTF_8)),
                                             DataType.JSON_STRING), StreamingType.AUTO);
    String echoed = new String(connection.request(builder, 10000, MediaType.TEXT, null).get().getOutput().readAllBytes(),
                               StandardCharsets.UTF_8);
    // Query order is the connection default first, then the custom parameter, then the builder's
    // list, sent as one repeated tag per value. Header values likewise put the custom h1 before
    // the added h2.
    assertEquals("POST /items/7?key=k1&q=x&tag=a&tag=b [h1, h2] {\"n\":1}", echoed);
  }

  @Test
  void arrayUriParameterIsSentJoinedByCommasAndArrayHeaderAsItsValues() throws Exception {
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), "items/{ids}", HttpConstants.Method.GET)
        .addUriParam("ids", List.of("a b", "c")).addHeader("X-Tag", List.of("h1", "h2"));
    String echoed = new String(connection.request(builder, 10000, MediaType.TEXT, null).get().getOutput().readAllBytes(),
                               StandardCharsets.UTF_8);
    // The GET request has no body, so the echo ends with the separating space.
    assertEquals("GET /items/a%20b,c?key=k1 [h1, h2] ", echoed);
  }

  @Test
  void uriParameterMapWithAListKeepsEveryValue() {
    // A list value in a map of URI parameters is joined with commas, the same as a single list
    // parameter.
    assertEquals("http://localhost/items/a,c", new RestRequestBuilder("http://localhost", "/items/{ids}", HttpConstants.Method.GET)
        .addUriParams(Map.of("ids", List.of("a", "c"))).getUri());
  }

  @Test
  void arrayQueryParameterIsOneValueJoinedAsItsFormatSays() {
    // Unlike addQueryParams, which repeats the name once per value, addQueryParam with a list
    // under a set format sends one value joined by that format's separator.
    Map<RestRequestBuilder.QueryParamFormat, String> joined = Map.of(RestRequestBuilder.QueryParamFormat.CSV, "a,b",
        RestRequestBuilder.QueryParamFormat.SSV, "a b", RestRequestBuilder.QueryParamFormat.TSV, "a\tb",
        RestRequestBuilder.QueryParamFormat.PIPES, "a|b");
    joined.forEach((format, value) -> assertEquals(List.of(value),
        new RestRequestBuilder("http://localhost", "/items", HttpConstants.Method.GET).setQueryParamFormat(format)
            .addQueryParam("tags", List.of("a", "b")).getQueryParams().getAll("tags")));
  }
}
