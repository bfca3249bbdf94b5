package com.garletia.connectivity.rest.commons.api.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.garletia.connectivity.standin.host.SelectorExpressionLanguage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.client.HttpClient;

/**
 * A server on localhost for the tests, answering with the given status, content type and body, and a connection to it.
 */
public final class LocalRestServer implements AutoCloseable {

  /**
   * The status named by the last segment of the request path, e.g. 404 for {@code /items/404}.
   */
  public static final ToIntFunction<HttpExchange> STATUS_FROM_PATH = exchange -> {
    String path = exchange.getRequestURI().getPath();
    return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
  };

  private final HttpServer server;
  private DefaultRestConnection connection;

  public LocalRestServer(String contentType, ToIntFunction<HttpExchange> status, Function<HttpExchange, String> body)
      throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] bytes = body.apply(exchange).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", contentType);
      exchange.sendResponseHeaders(status.applyAsInt(exchange), bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
  }

  /**
   * A connection whose base URI is this server's address followed by {@code basePath}.
   */
  public DefaultRestConnection connect(String basePath, MultiMap<String, String> defaultQueryParams,
                                       MultiMap<String, String> defaultHeaders) {
    connection = new DefaultRestConnection("http://127.0.0.1:" + server.getAddress().getPort() + basePath, "test",
                                           new HttpClient(), null, defaultQueryParams, defaultHeaders,
                                           new SelectorExpressionLanguage());
    return connection;
  }

  @Override
  public void close() {
    if (connection != null) {
      connection.stop();
    }
    server.stop(0);
  }
}
