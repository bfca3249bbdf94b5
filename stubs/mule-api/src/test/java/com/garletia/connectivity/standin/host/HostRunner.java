package com.garletia.connectivity.standin.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper of the connector modules (shipped as this module's test jar): a local server and a run of the
 * stand-in host whose printed lines are returned. Its main starts the file server for the README's runs:
 * {@code HostRunner <port> <directory>}.
 */
public final class HostRunner {

  /**
   * Each request the file server took: method, URI and Authorization header.
   */
  public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

  /**
   * Each request the file server took in full: request line, headers ({@code Name: value}, one a line), body.
   */
  public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

  /** Whether the file server prints each request it takes (set by main). */
  private static boolean printing;

  private HostRunner() {}

  public static void main(String[] args) throws IOException {
    printing = true;
    HttpServer server = fileServer(Paths.get(args[1]), Integer.parseInt(args[0]));
    System.out.println("Serving " + args[1] + " at " + baseUri(server));
  }

  /**
   * A server that answers {@code METHOD /a/b?k=v} with the file {@code METHOD/a/b?k=v.json} of the directory when
   * one of the query parameters has such a file, else with {@code METHOD/a/b.json}, else with the file
   * {@code METHOD/a/b.NNN.json} and the error status NNN, else with 404. When the
   * directory holds {@code bearer-token.txt}, a request without that bearer token gets 401.
   */
  public static HttpServer fileServer(Path directory, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
          + exchange.getRequestHeaders().getFirst("Authorization"));
      StringBuilder received = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      exchange.getRequestHeaders().forEach((name, values) -> values.forEach(v -> received.append('\n' + name + ": " + v)));
      received.append("\n\n").append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      RECEIVED.add(received.toString());
      if (printing) {
        System.out.println("Received " + received);
      }
      Path token = directory.resolve("bearer-token.txt");
      if (Files.isRegularFile(token)
          && !("Bearer " + Files.readString(token).trim()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        respond(exchange, 401, "{\"message\":\"Invalid token\"}");
        return;
      }
      Path base = directory.resolve(exchange.getRequestMethod() + exchange.getRequestURI().getPath());
      Path file = base.resolveSibling(base.getFileName() + ".json");
      String query = exchange.getRequestURI().getRawQuery();
      for (String param : query == null ? new String[0] : query.split("&")) {
        Path withParam = base.resolveSibling(base.getFileName() + "?" + param + ".json");
        if (Files.isRegularFile(withParam)) {
          file = withParam;
        }
      }
      Path withStatus = null;
      if (Files.isDirectory(base.getParent())) {
        try (DirectoryStream<Path> found = Files.newDirectoryStream(base.getParent(), base.getFileName() + ".[45][0-9][0-9].json")) {
          for (Path each : found) {
            withStatus = each;
          }
        }
      }
      if (Files.isRegularFile(file)) {
        respond(exchange, 200, Files.readString(file));
      } else if (withStatus != null) {
        String name = withStatus.getFileName().toString();
        respond(exchange, Integer.parseInt(name.substring(name.length() - 8, name.length() - 5)), Files.readString(withStatus));
      } else {
        respond(exchange, 404, "{\"message\":\"Not found: " + exchange.getRequestURI().getPath() + "\"}");
      }
    });
    server.start();
    return server;
  }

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
