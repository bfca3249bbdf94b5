package com.garletia.connectivity.rest.commons.api.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;
import com.garletia.connectivity.rest.commons.api.error.RequestException;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.standin.host.SelectorExpressionLanguage;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;

/**
 * Sends requests through the connection to a local server whose status is given by the path.
 */
class DefaultRestConnectionTest {

  private HttpServer server;
  private DefaultRestConnection connection;

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] body = ("{\"uri\":\"" + exchange.getRequestURI() + "\",\"key\":\"" + exchange.getRequestHeaders().getFirst("X-Key")
          + "\"}").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
      exchange.sendResponseHeaders(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)), body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    MultiMap<String, String> headers = new MultiMap<>();
    headers.put("X-Key", "k1");
    connection = new DefaultRestConnection("http://127.0.0.1:" + server.getAddress().getPort(), "test", new HttpClient(), null,
                                           new MultiMap<>(), headers, new SelectorExpressionLanguage());
  }

  @AfterEach
  void stop() {
    connection.stop();
    server.stop(0);
  }

  private Result<InputStream, HttpResponseAttributes> send(RestRequestBuilder builder) throws Exception {
    return connection.request(builder, 10000, MediaType.APPLICATION_JSON, null).get();
  }

  @Test
  void successCarriesBodyMediaTypeAndAttributes() throws Exception {
    Result<InputStream, HttpResponseAttributes> result =
        send(new RestRequestBuilder(connection.getBaseUri(), "/items/{id}/200", HttpConstants.Method.GET)
            .addUriParam("id", "a b").addQueryParam("q", "x").addQueryParam("skipped", null));
    String body = new String(result.getOutput().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals("{\"uri\":\"/items/a%20b/200?q=x\",\"key\":\"k1\"}", body);
    assertEquals("application/json; charset=UTF-8", result.getMediaType().get().toRfcString());
    assertEquals(200, result.getAttributes().get().getStatusCode());
  }

  @Test
  void errorStatusFailsWithTheMatchingRestError() throws Exception {
    ExecutionException failure = org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class,
        () -> send(new RestRequestBuilder(connection.getBaseUri(), "/items/429", HttpConstants.Method.GET)));
    RequestException error = (RequestException) failure.getCause();
    assertEquals(RestError.TOO_MANY_REQUESTS, error.getType());
    assertTrue(error.getBody().getValue().contains("/items/429"));
  }

  @Test
  void validationChecksStatusThenExpressions() {
    ConnectionValidationResult ok = connection.validate(ConnectionValidationSettings
        .builder("/test/200", new SelectorExpressionLanguage()).addValidation("#[payload.key == 'k1']").build(), 10000);
    ConnectionValidationResult wrongStatus = connection.validate(ConnectionValidationSettings
        .builder("/test/500", new SelectorExpressionLanguage()).build(), 10000);
    ConnectionValidationResult failedExpression = connection.validate(ConnectionValidationSettings
        .builder("/test/200", new SelectorExpressionLanguage()).addValidation("#[payload.key == 'other']").build(), 10000);
    assertTrue(ok.isValid());
    assertEquals("Server responded with status code 500. Expected status code were: [200]", wrongStatus.getMessage());
    assertFalse(failedExpression.isValid());
  }
}
