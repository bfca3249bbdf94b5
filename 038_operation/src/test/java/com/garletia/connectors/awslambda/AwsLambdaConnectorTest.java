/*
 * Checks one call end to end: the printed result must name the resize function from the served
 * files, and the last RECEIVED request must carry the added query parameter and header.
 */
package com.garletia.connectors.awslambda;

import static com.garletia.connectivity.standin.host.HostRunner.RECEIVED;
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
class AwsLambdaConnectorTest {

  @Test
  void get20150331FunctionsPrintsTheServersResponse() throws Exception {
    HttpServer server = fileServer(Paths.get(getClass().getResource("/server").toURI()), 0);
    try {
      // The leading 0 is the expected exit status; each param.customHeaders.* and
      // param.customQueryParams.* argument must show up as one header or one query entry.
      String printed = run(0, "extension=com.garletia.connectors.awslambda.internal.extension.AwsLambdaConnector",
                           "provider.baseUri=" + baseUri(server), "operation=get20150331Functions", "param.maxItems=10",
                           "param.customHeaders.X-Trace=t-1", "param.customQueryParams.region=eu-west-1");
      assertTrue(printed.contains("\"FunctionName\":\"resize\""), printed);
      String received = RECEIVED.get(RECEIVED.size() - 1);
      // The header is matched as X-trace, as the JDK server's Headers class keeps only a name's
      // first letter upper case; the newlines pin it to a whole line.
      assertTrue(received.contains("region=eu-west-1") && received.contains("\nX-trace: t-1\n"), received);
    } finally {
      server.stop(0);
    }
  }
}
