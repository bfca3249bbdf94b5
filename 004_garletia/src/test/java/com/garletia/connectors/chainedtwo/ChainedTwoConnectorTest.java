package com.garletia.connectors.chainedtwo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.garletia.connectivity.standin.host.ExtensionHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * Runs the connector's operation in the stand-in host against a local server that echoes the request.
 */
class ChainedTwoConnectorTest {

  @Test
  void postChainStepNextPrintsTheServersResponse() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] bytes = ("{\"echo\":\"" + echo.replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertEquals(0, ExtensionHost.run("extension=com.garletia.connectors.chainedtwo.internal.extension.ChainedTwoConnector",
                                        "provider.baseUri=http://127.0.0.1:" + server.getAddress().getPort(),
                                        "operation=postChainStepNext", "param.postChainStepNextBody={\"stepNo\":4}"));
    } finally {
      System.setOut(out);
      server.stop(0);
    }
    assertTrue(printed.toString(StandardCharsets.UTF_8).contains("POST /chain/step/next {\\\"stepNo\\\":4}"), printed.toString(StandardCharsets.UTF_8));
  }
}
