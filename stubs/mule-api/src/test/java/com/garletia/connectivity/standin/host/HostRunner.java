package com.garletia.connectivity.standin.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

  private HostRunner() {}

  public static void main(String[] args) throws IOException {
    HttpServer server = fileServer(Paths.get(args[1]), Integer.parseInt(args[0]));
    System.out.println("Serving " + args[1] + " at " + baseUri(server));
  }

  /**
   * A server that answers {@code METHOD /a/b?k=v} with the file {@code METHOD/a/b?k=v.json} of the directory when
   * one of the query parameters has such a file, else with {@code METHOD/a/b.json}, else with 404.
   */
  public static HttpServer fileServer(Path directory, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
          + exchange.getRequestHeaders().getFirst("Authorization"));
      exchange.getRequestBody().readAllBytes();
      Path base = directory.resolve(exchange.getRequestMethod() + exchange.getRequestURI().getPath());
      Path file = base.resolveSibling(base.getFileName() + ".json");
      String query = exchange.getRequestURI().getRawQuery();
      for (String param : query == null ? new String[0] : query.split("&")) {
        Path withParam = base.resolveSibling(base.getFileName() + "?" + param + ".json");
        if (Files.isRegularFile(withParam)) {
          file = withParam;
        }
      }
      if (Files.isRegularFile(file)) {
        respond(exchange, 200, Files.readString(file));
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
