/*
 * Serves the files of the test resources' server directory on a local HTTP server, then runs
 * getChainStepStepNo through HostRunner against it with step number 3. The test checks that the
 * printed output holds the server's JSON for step 3.
 */
package com.garletia.connectors.chainedone;

import static com.garletia.connectivity.standin.host.HostRunner.baseUri;
import static com.garletia.connectivity.standin.host.HostRunner.fileServer;
import static com.garletia.connectivity.standin.host.HostRunner.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * Runs the connector's operation in the stand-in host against a local server.
 */
class ChainedOneConnectorTest {

  @Test
  void getChainStepStepNoPrintsTheServersResponse() throws Exception {
    HttpServer server = fileServer(Paths.get(getClass().getResource("/server").toURI()), 0);
    try {
      String printed = run(0, "extension=com.garletia.connectors.chainedone.internal.extension.ChainedOneConnector",
                           "provider.baseUri=" + baseUri(server), "operation=getChainStepStepNo", "param.stepNoUriParam=3");
      assertTrue(printed.contains("{\"stepNo\":3,\"name\":\"third\",\"next\":4}"), printed);
    } finally {
      // Stops the server even when the run or the check fails, so its port is released.
      server.stop(0);
    }
  }
}
