/*
 * Exercises DefaultRestConnection end to end against a LocalRestServer started fresh for each test
 * and closed after it. The server echoes the request URI and the X-Key header as JSON, and the
 * connection sends X-Key k1, so assertions read URI encoding and default headers straight from the
 * body. Raw requests go through send, operation behaviour through small BaseRestOperation
 * subclasses whose callback is bridged to a future, and proxy handling through a second,
 * hand-written HttpServer acting as an authenticating proxy.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import com.garletia.connectivity.rest.commons.api.binding.HttpResponseBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;

import com.garletia.connectivity.rest.commons.api.connection.oauth.OAuthRestConnection;
import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;
import com.garletia.connectivity.rest.commons.api.error.NullOnNotFoundErrorRequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.error.RequestException;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.standin.host.SelectorExpressionLanguage;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.connectivity.oauth.ClientCredentialsState;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;

/**
 * Sends requests through the connection, and through operations on it, to a local server whose status is given by
 * the path.
 */
class DefaultRestConnectionTest {

  private LocalRestServer server;
  private DefaultRestConnection connection;

  @BeforeEach
  void start() throws Exception {
    // Each response is JSON holding the request URI and the X-Key header; when the header is
    // absent the value becomes the text null, as the proxy test expects.
    server = new LocalRestServer("application/json; charset=UTF-8", LocalRestServer.STATUS_FROM_PATH,
                                 exchange -> "{\"uri\":\"" + exchange.getRequestURI() + "\",\"key\":\""
                                     + exchange.getRequestHeaders().getFirst("X-Key") + "\"}");
    MultiMap<String, String> headers = new MultiMap<>();
    headers.put("X-Key", "k1");
    // The headers map passed here holds X-Key=k1, which every request from this connection
    // carries, as the echoed key shows.
    connection = server.connect("", new MultiMap<>(), headers);
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private Result<InputStream, HttpResponseAttributes> send(RestRequestBuilder builder) throws Exception {
    // Blocks on the future, with a 10000 ms response timeout, JSON as the default media type and
    // null for the last argument.
    return connection.request(builder, 10000, MediaType.APPLICATION_JSON, null).get();
  }

  @Test
  void successCarriesBodyMediaTypeAndAttributes() throws Exception {
    // The trailing 200 in the path sets the status. The id value a b is encoded as a%20b and the
    // null query parameter is dropped, giving /items/a%20b/200?q=x.
    Result<InputStream, HttpResponseAttributes> result =
        send(new RestRequestBuilder(connection.getBaseUri(), "/items/{id}/200", HttpConstants.Method.GET)
            .addUriParam("id", "a b").addQueryParam("q", "x").addQueryParam("skipped", (String) null));
    String body = new String(result.getOutput().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals("{\"uri\":\"/items/a%20b/200?q=x\",\"key\":\"k1\"}", body);
    // The media type comes from the server's Content-Type, charset included, not from the JSON
    // default passed to request.
    assertEquals("application/json; charset=UTF-8", result.getMediaType().get().toRfcString());
    assertEquals(200, result.getAttributes().get().getStatusCode());
  }

  @Test
  void errorStatusFailsWithTheMatchingRestError() throws Exception {
    // An error status completes the future exceptionally, so get throws ExecutionException whose
    // cause is the RequestException; 429 maps to TOO_MANY_REQUESTS and the error keeps the echoed
    // body.
    ExecutionException failure = org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class,
        () -> send(new RestRequestBuilder(connection.getBaseUri(), "/items/429", HttpConstants.Method.GET)));
    RequestException error = (RequestException) failure.getCause();
    assertEquals(RestError.TOO_MANY_REQUESTS, error.getType());
    assertTrue(error.getBody().getValue().contains("/items/429"));
    // a refresh condition that cannot be evaluated fails the request instead of leaving it waiting
    OAuthRestConnection oauth = new OAuthRestConnection(connection.getBaseUri(), "test", new HttpClient(), null, null, null,
                                                        (ClientCredentialsState) () -> "t", "client",
                                                        new SelectorExpressionLanguage(), "payload +");
    // The bounded get turns a hang into a TimeoutException that fails the test instead of blocking
    // it; the server answers 401 for this path.
    failure = org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class, () -> oauth
        .request(new RestRequestBuilder(oauth.getBaseUri(), "/items/401", HttpConstants.Method.GET), 10000,
                 MediaType.APPLICATION_JSON, null).get(10, java.util.concurrent.TimeUnit.SECONDS));
    // The cause's message must name RefreshTokenCondition; it is also passed as the assertion
    // message, so a failure shows it.
    assertTrue(failure.getCause().getMessage().contains("RefreshTokenCondition"), failure.getCause().getMessage());
  }

  /**
   * A provider's proxy gets the requests; it wants credentials (407 without them), which the client answers with
   * the proxy's username and password. A non-proxy host is reached directly.
   */
  @Test
  void providerProxyIsAnsweredWithItsCredentialsAndSkippedForNonProxyHosts() throws Exception {
    // The Proxy-Authorization value the client must send for the scott and tiger credentials
    // configured below.
    String basic = "Basic " + Base64.getEncoder().encodeToString("scott:tiger".getBytes(StandardCharsets.UTF_8));
    // Copy-on-write list because the proxy handler adds from a server thread while the test thread
    // reads.
    List<String> proxied = new CopyOnWriteArrayList<>();
    // Port 0 picks a free port; getPort below reads it back.
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", exchange -> {
      String credentials = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
      // Every request reaching the proxy is logged as its absolute URI plus the credentials, null
      // when none were sent.
      proxied.add(exchange.getRequestURI() + " " + credentials);
      byte[] body = new byte[0];
      int status = 407;
      // Only with the right credentials is the request forwarded, by a separate JDK client, to the
      // absolute URI, its status and body relayed; the forward sends no X-Key, hence key null.
      if (basic.equals(credentials)) {
        try (java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient()) {
          HttpResponse<byte[]> answer = client.send(HttpRequest.newBuilder(exchange.getRequestURI()).build(), HttpResponse.BodyHandlers.ofByteArray());
          status = answer.statusCode();
          body = answer.body();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      } else {
        // Answers 407 with a Basic challenge, which makes the client retry with credentials.
        exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
      }
      // A length of -1 tells HttpExchange there is no body; 0 would mean a chunked one.
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    proxy.start();
    try {
      String viaProxy = connection.getBaseUri();
      // Same server, but the host localhost matches the non-proxy list, so this base URI bypasses
      // the proxy.
      String direct = viaProxy.replace("127.0.0.1", "localhost");
      assertEquals("{\"uri\":\"/items/200\",\"key\":\"null\"}", requestThrough(proxy, viaProxy));
      // One request leaves two entries: the first attempt carried no credentials and got 407, the
      // retry carried them.
      assertEquals(List.of(viaProxy + "/items/200 null", viaProxy + "/items/200 " + basic), proxied);
      assertEquals("{\"uri\":\"/items/200\",\"key\":\"null\"}", requestThrough(proxy, direct));
      // Still two entries: the direct request never reached the proxy.
      assertEquals(2, proxied.size());
    } finally {
      // Stops at once, with no delay, even when an assertion failed.
      proxy.stop(0);
    }
  }

  private static String requestThrough(HttpServer proxy, String baseUri) throws Exception {
    // Points at the test proxy's port, with credentials scott and tiger and two non-proxy hosts
    // listed comma-separated with a space.
    ProxyConfig proxyConfig = new ProxyConfig() {

      public String getHost() {
        return "127.0.0.1";
      }

      public int getPort() {
        return proxy.getAddress().getPort();
      }

      public String getUsername() {
        return "scott";
      }

      public String getPassword() {
        return "tiger";
      }

      public String getNonProxyHosts() {
        return "example.org, localhost";
      }
    };
    // A provider overriding only the base URI and the proxy configuration; connect builds a
    // connection that uses that proxy.
    RestConnection proxied = new BaseConnectionProvider() {

      @Override
      public String getBaseUri() {
        return baseUri;
      }

      @Override
      protected ProxyConfig getProxyConfig() {
        return proxyConfig;
      }
    }.connect();
    try {
      Result<InputStream, HttpResponseAttributes> result = proxied
          .request(new RestRequestBuilder(baseUri, "/items/200", HttpConstants.Method.GET), 10000, MediaType.APPLICATION_JSON, null)
          .get();
      return new String(result.getOutput().readAllBytes(), StandardCharsets.UTF_8);
    } finally {
      // Stops the connection built here whatever the request did.
      proxied.stop();
    }
  }

  @Test
  void validationChecksStatusThenExpressions() {
    // /test/200 answers 200 and the echoed key is k1, so both the status check and the expression
    // pass.
    ConnectionValidationResult ok = connection.validate(ConnectionValidationSettings
        .builder("/test/200", new SelectorExpressionLanguage()).addValidation("#[payload.key == 'k1']").build(), 10000);
    // No expressions; the 500 fails the status check with a message listing the expected codes.
    ConnectionValidationResult wrongStatus = connection.validate(ConnectionValidationSettings
        .builder("/test/500", new SelectorExpressionLanguage()).build(), 10000);
    // The status passes but the expression is false, so the result is invalid.
    ConnectionValidationResult failedExpression = connection.validate(ConnectionValidationSettings
        .builder("/test/200", new SelectorExpressionLanguage()).addValidation("#[payload.key == 'other']").build(), 10000);
    assertTrue(ok.isValid());
    assertEquals("Server responded with status code 500. Expected status code were: [200]", wrongStatus.getMessage());
    assertFalse(failedExpression.isValid());
  }

  @Test
  void notFoundGivesANullOutputOnlyToAnOperationDeclaringTheNotFoundProvider() throws Exception {
    // GetOperation's method declares NullOnNotFoundErrorRequestErrorTypeProvider, so a 404 yields
    // a result with null output and the 404 attributes instead of an error.
    Result<?, HttpResponseAttributes> notFound = new GetOperation().send(connection, HttpConstants.Method.GET, "/items/404");
    assertNull(notFound.getOutput());
    assertEquals(404, notFound.getAttributes().get().getStatusCode());
    // The same operation still fails on 500, with INTERNAL_SERVER_ERROR.
    ExecutionException serverError = org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class,
        () -> new GetOperation().send(connection, HttpConstants.Method.GET, "/items/500"));
    assertEquals(RestError.INTERNAL_SERVER_ERROR, ((RequestException) serverError.getCause()).getType());
    // DeleteOperation declares the plain RequestErrorTypeProvider, so its 404 fails with
    // NOT_FOUND.
    ExecutionException delete = org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class,
        () -> new DeleteOperation().send(connection, HttpConstants.Method.DELETE, "/items/404"));
    assertEquals(RestError.NOT_FOUND, ((RequestException) delete.getCause()).getType());
  }

  @Test
  void responseBodyBindingEvaluatedOverTheResponseIsTheOutput() throws Exception {
    // The body binding payload.key, evaluated over the echoed JSON, replaces the output with the
    // JSON string "k1", while the status stays 200.
    Result<?, HttpResponseAttributes> result = new BoundOperation().send(connection, HttpConstants.Method.GET, "/items/200");
    assertEquals("\"k1\"", new String(((InputStream) result.getOutput()).readAllBytes(), StandardCharsets.UTF_8));
    assertEquals(200, result.getAttributes().get().getStatusCode());
  }

  /**
   * An operation whose request is sent through {@code doRequest}, the result or error given back.
   */
  private abstract static class Operation extends BaseRestOperation {

    @SuppressWarnings({"unchecked", "rawtypes"})
    Result<?, HttpResponseAttributes> send(RestConnection connection, HttpConstants.Method method, String path)
        throws Exception {
      // Bridges the callback to a blocking call: success completes the future, error completes it
      // exceptionally so get throws ExecutionException with the error as cause.
      CompletableFuture<Result<?, HttpResponseAttributes>> outcome = new CompletableFuture<>();
      // A fresh default configuration, a 10000 ms timeout and null for the fifth argument.
      doRequest(new RestConfiguration(), connection, new RestRequestBuilder(connection.getBaseUri(), path, method), 10000,
                null, new CompletionCallback() {

                  @Override
                  public void success(Result result) {
                    outcome.complete(result);
                  }

                  @Override
                  public void error(Throwable e) {
                    outcome.completeExceptionally(e);
                  }
                });
      return outcome.get();
    }
  }

  private static class GetOperation extends Operation {

    @Throws(NullOnNotFoundErrorRequestErrorTypeProvider.class)
    public void getItem() {}
  }

  private static class DeleteOperation extends Operation {

    @Throws(RequestErrorTypeProvider.class)
    public void deleteItem() {}
  }

  private static class BoundOperation extends Operation {

    @Override
    protected HttpResponseBinding getResponseBindings() {
      HttpResponseBinding bindings = new HttpResponseBinding();
      bindings.setBody("payload.key");
      return bindings;
    }

    /**
     * Supplies the expression language that evaluates the body binding over the response.
     */
    @Override
    protected ExpressionLanguage getExpressionLanguage() {
      return new SelectorExpressionLanguage();
    }
  }
}
