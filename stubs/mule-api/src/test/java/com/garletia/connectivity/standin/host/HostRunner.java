package com.garletia.connectivity.standin.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper of the connector modules (shipped as this module's test jar): a local server and a run of the
 * stand-in host whose printed lines are returned.
 */
public final class HostRunner {

  private HostRunner() {}

  /**
   * Runs the host, checks its exit status and returns what it printed (bytes kept one to one as characters).
   */
  public static String run(int expectedStatus, String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.ISO_8859_1));
    try {
      assertEquals(expectedStatus, ExtensionHost.run(args));
    } finally {
      System.setOut(out);
    }
    return printed.toString(StandardCharsets.ISO_8859_1);
  }

  /**
   * A started server on a free local port.
   */
  public static HttpServer server(HttpHandler handler) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", handler);
    server.start();
    return server;
  }

  /**
   * A server that answers each request with {"echo": "<method> <uri> <body>"}.
   */
  public static HttpServer echoServer() throws IOException {
    return server(exchange -> respond(exchange, 200, "{\"echo\":\"" + (exchange.getRequestMethod() + " "
        + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
            .replace("\"", "\\\"") + "\"}"));
  }

  public static String baseUri(HttpServer server) {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public static void respond(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
