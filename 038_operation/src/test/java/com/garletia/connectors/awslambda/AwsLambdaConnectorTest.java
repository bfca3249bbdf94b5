package com.garletia.connectors.awslambda;

import static com.garletia.connectivity.standin.host.HostRunner.baseUri;
import static com.garletia.connectivity.standin.host.HostRunner.echoServer;
import static com.garletia.connectivity.standin.host.HostRunner.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * Runs the connector's operation in the stand-in host against a local server that echoes the request.
 */
class AwsLambdaConnectorTest {

  @Test
  void get20150331FunctionsPrintsTheServersResponse() throws Exception {
    HttpServer server = echoServer();
    try {
      String printed = run(0, "extension=com.garletia.connectors.awslambda.internal.extension.AwsLambdaConnector",
                           "provider.baseUri=" + baseUri(server), "operation=get20150331Functions", "param.maxItems=10");
      assertTrue(printed.contains("GET /2015-03-31/functions?MaxItems=10"), printed);
    } finally {
      server.stop(0);
    }
  }
}
