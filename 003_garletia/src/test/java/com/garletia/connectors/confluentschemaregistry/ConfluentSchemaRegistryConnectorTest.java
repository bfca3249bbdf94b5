package com.garletia.connectors.confluentschemaregistry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.garletia.connectivity.standin.host.ExtensionHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the connector's operations in the stand-in host against a local server.
 */
class ConfluentSchemaRegistryConnectorTest {

  private static HttpServer server;

  @BeforeAll
  static void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      boolean post = exchange.getRequestMethod().equals("POST");
      int status = path.startsWith("/subjects/missing") ? 404 : 200;
      String body = status == 404 ? "{\"error_code\":40401}" : post ? "{\"id\":7}" : "[\"orders-value\"]";
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }

  private static String host(int expectedStatus, String... call) throws Exception {
    String[] args = new String[call.length + 2];
    args[0] = "extension=com.garletia.connectors.confluentschemaregistry.internal.extension.ConfluentSchemaRegistryConnector";
    args[1] = "provider.baseUri=http://127.0.0.1:" + server.getAddress().getPort();
    System.arraycopy(call, 0, args, 2, call.length);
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

  @Test
  void getSubjectsPrintsTheServersList() throws Exception {
    assertTrue(host(0, "operation=getSubjects").contains("[\"orders-value\"]"));
  }

  @Test
  void registerSchemaForSubjectPrintsTheNewId() throws Exception {
    assertTrue(host(0, "operation=registerSchemaForSubject", "param.subjectUriParam=orders-value",
                    "param.registerSchemaForSubjectBody={\"schema\":\"\\\"string\\\"\"}").contains("{\"id\":7}"));
  }

  @Test
  void replaceAvroSchemaWithIdPrependsMagicByteAndRegisteredId() throws Exception {
    String printed = host(0, "operation=replaceAvroSchemaWithId", "param.subject=users-value",
                          "param.message=@" + getClass().getResource("/user.avro").getPath());
    byte[] output = printed.substring(printed.indexOf("): ") + 3).getBytes(StandardCharsets.ISO_8859_1);
    assertArrayEquals(new byte[] {0, 0, 0, 0, 7}, Arrays.copyOf(output, 5));
  }

  @Test
  void errorStatusComesBackAsTheConnectorsError() throws Exception {
    assertTrue(host(1, "operation=getSubjectVersions", "param.subjectUriParam=missing").contains("Error NOT_FOUND"));
  }
}
