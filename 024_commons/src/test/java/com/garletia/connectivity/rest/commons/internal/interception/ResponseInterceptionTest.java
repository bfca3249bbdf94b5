/*
 * Checks response interception through DefaultRestConnection. Each request carries a descriptor
 * with two rules, and the local server answers with the status taken from the path's last segment
 * and a fixed JSON body. A 404 meets the first rule's precondition and match, so it is rewritten
 * to 200 OK. A 400 passes the second rule's precondition but fails its match, and a 500 passes
 * neither, so both keep their status and surface as request failures.
 */
package com.garletia.connectivity.rest.commons.internal.interception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import com.garletia.connectivity.rest.commons.api.connection.DefaultRestConnection;
import com.garletia.connectivity.rest.commons.api.connection.LocalRestServer;
import com.garletia.connectivity.rest.commons.api.error.RequestException;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Sends requests with a response interceptor descriptor through the connection to a local server whose status is
 * given by the path.
 */
class ResponseInterceptionTest {

  private LocalRestServer server;
  private DefaultRestConnection connection;

  @BeforeEach
  void start() throws Exception {
    server = new LocalRestServer("application/json", LocalRestServer.STATUS_FROM_PATH, exchange -> "{\"found\":false}");
    connection = server.connect("", new MultiMap<>(), new MultiMap<>());
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private Result<InputStream, HttpResponseAttributes> send(String path) throws Exception {
    // Rule one has precondition status 404 and match statusCode == 404, and it rewrites the status
    // to 200 and the reason to OK. Rule two has precondition 400 but match statusCode == 401,
    // which a 400 response can never satisfy.
    HttpResponseInterceptorDescriptor descriptor = HttpResponseInterceptorDescriptor.builder()
        .when(status -> status == 404, when -> when.expression(e -> e.matchExpression("#[statusCode == 404]")
            .statusCodeExpression("#[200]").reasonPhraseExpression("#['OK']")))
        .when(status -> status == 400, when -> when.expression(e -> e.matchExpression("#[statusCode == 401]")
            .statusCodeExpression("#[200]")))
        .build();
    // The request future is awaited with get, so a failed request reaches callers as an
    // ExecutionException.
    return connection.request(new RestRequestBuilder(connection.getBaseUri(), path, HttpConstants.Method.GET)
        .responseInterceptorDescriptor(descriptor), 10000, MediaType.APPLICATION_JSON, null).get();
  }

  private RestError failure(String path) {
    ExecutionException failure = assertThrows(ExecutionException.class, () -> send(path));
    // The cause is a RequestException whose type is the RestError for the status the server
    // actually sent, as the 500 and 400 cases show.
    return ((RequestException) failure.getCause()).getType();
  }

  @Test
  void matchingResponseIsRewrittenAndKeepsItsBody() throws Exception {
    Result<InputStream, HttpResponseAttributes> result = send("/404");
    assertEquals(200, result.getAttributes().get().getStatusCode());
    assertEquals("OK", result.getAttributes().get().getReasonPhrase());
    // When only the status and reason are rewritten, the body passes through unchanged.
    assertEquals("{\"found\":false}", new String(result.getOutput().readAllBytes(), StandardCharsets.UTF_8));
  }

  @Test
  void responseFailingThePreconditionOrTheMatchIsLeftAsIs() {
    assertEquals(RestError.INTERNAL_SERVER_ERROR, failure("/500"));
    assertEquals(RestError.BAD_REQUEST, failure("/400"));
  }
}
