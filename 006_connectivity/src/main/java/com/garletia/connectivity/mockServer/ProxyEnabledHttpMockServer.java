/*
 * Runs a second MockServer on its own port next to the main mock, as a proxy. startServer launches
 * the main server, then this one. configureProxyForwarding registers a catch-all expectation that
 * answers every request with a fixed 200 JSON response carrying proxy headers. stopServer stops
 * both servers.
 */
package com.garletia.connectivity.mockServer;

import static org.mockserver.configuration.Configuration.configuration;
import static org.mockserver.model.HttpRequest.request;
import static org.mockserver.model.HttpResponse.response;

import org.mockserver.configuration.Configuration;
import org.mockserver.integration.ClientAndServer;
import org.mockserver.model.MediaType;
import org.slf4j.event.Level;

public class ProxyEnabledHttpMockServer extends HttpMockServer {

    private final int proxyPort;
    private ClientAndServer proxyServer;

    public ProxyEnabledHttpMockServer(int mockPort, int proxyPort) {
        super(mockPort);
        this.proxyPort = proxyPort;
    }

    @Override
    public void startServer() {
        super.startServer();
        // The proxy starts only after the main server's port check and launch succeed; if either
        // throws, no proxy is started.
        startProxyServer();
    }

    public void startProxyServer() {
        Configuration proxyConfig = configuration()
                .logLevel(Level.INFO);

        proxyServer = ClientAndServer.startClientAndServer(proxyConfig, proxyPort);
    }

    public void configureProxyForwarding(String proxyResponseBody) {
        // request() with no constraints matches any request, so every call reaching the proxy gets
        // this response. The port headers echo proxyPort; for example, 1090 gives a Via header of
        // MockServer-Proxy/1090. startProxyServer must have run first.
        proxyServer.when(
                request()
        )
        .respond(
                response()
                .withStatusCode(200)
                .withHeader("X-Proxy-Used", "true")
                .withHeader("X-Proxy-Port", String.valueOf(proxyPort))
                .withHeader("Via", "MockServer-Proxy/" + proxyPort)
                .withHeader("X-Proxy-Intercepted", "true")
                .withHeader("X-Forwarded-For", "127.0.0.1")
                .withBody(proxyResponseBody)
                .withContentType(MediaType.APPLICATION_JSON)
        );

    }

    @Override
    public void stopServer() {
        super.stopServer();
        // proxyServer stays null when startProxyServer was never called, so in that case only the
        // main server is stopped.
        if (proxyServer != null) {
            proxyServer.stop();
        }
    }
}
