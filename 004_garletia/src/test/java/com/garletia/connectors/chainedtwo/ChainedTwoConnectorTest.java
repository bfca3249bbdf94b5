/*
 * Serves the files of the test resources' server directory on a local HTTP server, then runs
 * postChainStepNext through HostRunner against it with a JSON body holding step number 4. The test
 * checks that the printed output holds the server's JSON for step 4, which points on to step 5.
 */
package com.garletia.connectors.chainedtwo;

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
class ChainedTwoConnectorTest {

  @Test
  void postChainStepNextPrintsTheServersResponse() throws Exception {
    HttpServer server = fileServer(Paths.get(getClass().getResource("/server").toURI()), 0);
    try {
      String printed = run(0, "extension=com.garletia.connectors.chainedtwo.internal.extension.ChainedTwoConnector",
                           "provider.baseUri=" + baseUri(server), "operation=postChainStepNext", "param.postChainStepNextBody={\"stepNo\":4}");
      assertTrue(printed.contains("{\"stepNo\":4,\"name\":\"fourth\",\"next\":5}"), printed);
    } finally {
      // Stops the server even when the run or the check fails, so its port is released.
      server.stop(0);
    }
  }
}
