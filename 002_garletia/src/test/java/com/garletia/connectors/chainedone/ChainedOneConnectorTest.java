package com.garletia.connectors.chainedone;

import static com.garletia.connectivity.standin.host.HostRunner.baseUri;
import static com.garletia.connectivity.standin.host.HostRunner.echoServer;
import static com.garletia.connectivity.standin.host.HostRunner.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * Runs the connector's operation in the stand-in host against a local server that echoes the request.
 */
class ChainedOneConnectorTest {

  @Test
  void getChainStepStepNoPrintsTheServersResponse() throws Exception {
    HttpServer server = echoServer();
    try {
      String printed = run(0, "extension=com.garletia.connectors.chainedone.internal.extension.ChainedOneConnector",
                           "provider.baseUri=" + baseUri(server), "operation=getChainStepStepNo", "param.stepNoUriParam=3");
      assertTrue(printed.contains("GET /chain/step/3"), printed);
    } finally {
      server.stop(0);
    }
  }
}
