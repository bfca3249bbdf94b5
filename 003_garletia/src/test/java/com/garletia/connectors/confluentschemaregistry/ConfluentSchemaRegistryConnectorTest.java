/*
 * Drives the schema-registry connector through HostRunner against one file-backed local HTTP
 * server that all tests share, started before the class and stopped after it. The run helper puts
 * the extension class and the server's base URI in front of each call's arguments. It also passes
 * the exit status the call should end with: 0 for the successful runs and 1 for the failing ones.
 * The tests cover plain operations, reported metadata, the Avro wire prefix, error mapping, path
 * encoding, connection testing, and timeout versus refused connection. Two tests open their own
 * sockets instead of using the shared server.
 */
package com.garletia.connectors.confluentschemaregistry;

import static com.garletia.connectivity.standin.host.HostRunner.baseUri;
import static com.garletia.connectivity.standin.host.HostRunner.fileServer;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;

import com.garletia.connectivity.standin.host.HostRunner;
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
    server = fileServer(Paths.get(ConfluentSchemaRegistryConnectorTest.class.getResource("/server").toURI()), 0);
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }

  private static String run(int expectedStatus, String... call) throws Exception {
    // Two slots more than the call, for the extension and provider arguments in front; a call of 3
    // arguments gives an array of 5, with the call copied into indexes 2 to 4.
    String[] args = new String[call.length + 2];
    args[0] = "extension=com.garletia.connectors.confluentschemaregistry.internal.extension.ConfluentSchemaRegistryConnector";
    args[1] = "provider.baseUri=" + baseUri(server);
    System.arraycopy(call, 0, args, 2, call.length);
    return HostRunner.run(expectedStatus, args);
  }

  @Test
  void getSubjectsPrintsTheServersList() throws Exception {
    assertTrue(run(0, "operation=getSubjects").contains("[\"orders-value\",\"payments-value\"]"));
  }

  @Test
  void registerSchemaForSubjectPrintsTheNewId() throws Exception {
    assertTrue(run(0, "operation=registerSchemaForSubject", "param.subjectUriParam=orders-value",
                   "param.registerSchemaForSubjectBody={\"schema\":\"\\\"string\\\"\"}").contains("{\"id\":7}"));
  }

  @Test
  void metadataPrintsTheOutputAndInputTypesOfTheDeclaredResolvers() throws Exception {
    // The metadata argument asks for an operation's declared types instead of calling it.
    String printed = run(0, "metadata=registerSchemaForSubject");
    assertTrue(printed.contains("Output type: {\"format\":\"application/vnd.schemaregistry.v1+json\",\"type\":\"Object\""), printed);
    assertTrue(printed.contains("{\"name\":\"id\"}") && printed.contains("Attributes type: none"), printed);
    assertTrue(printed.contains("Input type of registerSchemaForSubjectBody: {\"format\":\"application/vnd.schemaregistry.v1+json\",\"type\":\"Object\""), printed);
    assertTrue(printed.contains("{\"name\":\"schema\"}") && printed.contains("{\"name\":\"schemaType\"}"), printed);
  }

  @Test
  void replaceAvroSchemaWithIdPrependsMagicByteAndRegisteredId() throws Exception {
    String printed = run(0, "operation=replaceAvroSchemaWithId", "param.subject=users-value",
                         "param.message=@" + getClass().getResource("/user.avro").getPath());
    // The result is the text after the first '): '. Encoding it back with ISO-8859-1 turns each
    // char from 0 to 255 into the one byte of that value, so binary output comes back as bytes.
    byte[] output = printed.substring(printed.indexOf("): ") + 3).getBytes(StandardCharsets.ISO_8859_1);
    // Five bytes are expected: a zero magic byte, then the registered id 7 as four bytes with the
    // most significant first.
    assertArrayEquals(new byte[] {0, 0, 0, 0, 7}, Arrays.copyOf(output, 5));
  }

  @Test
  void replaceAvroSchemaWithIdMessageTypeIsInTheAvroFormat() throws Exception {
    assertTrue(run(0, "metadata=replaceAvroSchemaWithId").contains("Input type of message: {\"format\":\"application/avro\""));
  }

  @Test
  void errorStatusComesBackAsTheConnectorsError() throws Exception {
    // An unknown subject ends the run with status 1 and the connector's NOT_FOUND error.
    assertTrue(run(1, "operation=getSubjectVersions", "param.subjectUriParam=missing").contains("Error NOT_FOUND"));
  }

  @Test
  void subjectIsSentAsOnePathSegment() throws Exception {
    // The space and the slash must go out percent-encoded as %20 and %2F so the subject stays one
    // path segment. The check looks for that request line among HostRunner.REQUESTS.
    assertTrue(run(1, "operation=getSubjectVersions", "param.subjectUriParam=orders value/v2").contains("Error NOT_FOUND"));
    assertTrue(HostRunner.REQUESTS.stream().anyMatch(r -> r.startsWith("GET /subjects/orders%20value%2Fv2/versions ")),
               HostRunner.REQUESTS.toString());
  }

  /**
   * testConnection=true runs the provider's validate: GET /config answered 200 with a body, then 500.
   */
  @Test
  void testConnectionIsValidOnlyWhenConfigAnswers() throws Exception {
    assertTrue(run(0, "testConnection=true").contains("Connection valid"));
    // A second server bound to loopback on a free port, answering every path with 500, so the same
    // connection test must fail.
    HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    failing.createContext("/", exchange -> HostRunner.respond(exchange, 500, "{}"));
    failing.start();
    try {
      assertTrue(HostRunner.run(1, "extension=com.garletia.connectors.confluentschemaregistry.internal.extension.ConfluentSchemaRegistryConnector",
                                "provider.baseUri=" + baseUri(failing), "testConnection=true")
                     .contains("Connection not valid, error CONNECTIVITY: Server responded with status code 500."));
    } finally {
      failing.stop(0);
    }
  }

  /**
   * A server that takes the connection and never answers, then a closed port.
   */
  @Test
  void lateAnswerIsTimeoutAndClosedPortIsConnectivity() throws Exception {
    String extension = "extension=com.garletia.connectors.confluentschemaregistry.internal.extension.ConfluentSchemaRegistryConnector";
    int port;
    // Backlog 1 on a socket that never accepts: the connect completes through the backlog but no
    // reply ever comes, so the 300 ms response timeout is hit.
    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = silent.getLocalPort();
      assertTrue(HostRunner.run(1, extension, "provider.baseUri=http://127.0.0.1:" + port, "operation=getSubjects",
                                "param.responseTimeout=300", "param.responseTimeoutUnit=MILLISECONDS")
                     .contains("Error TIMEOUT: No response from http://127.0.0.1:" + port + "/subjects within 300 ms"));
    }
    // The socket is closed by now, so the port number read inside the block refuses connections,
    // and the error is CONNECTIVITY instead of TIMEOUT.
    assertTrue(HostRunner.run(1, extension, "provider.baseUri=http://127.0.0.1:" + port, "operation=getSubjects")
                   .contains("Error CONNECTIVITY: Could not connect to http://127.0.0.1:" + port + "/subjects"));
  }
}
