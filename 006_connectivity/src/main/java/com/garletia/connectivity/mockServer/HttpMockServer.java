/*
 * Wraps a MockServer instance bound to one local port so callers can start it, register
 * request/response expectations, check how often they matched, and stop it. The constructor only
 * validates the port number. startServer first probes that the port can be bound, then launches
 * server and client together and stores the client. Every other instance method uses that client,
 * so startServer must run first; until then the client field is null.
 */
package com.garletia.connectivity.mockServer;

import static org.mockserver.configuration.Configuration.configuration;
import static org.mockserver.verify.VerificationTimes.exactly;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

import org.mockserver.client.MockServerClient;
import org.mockserver.integration.ClientAndServer;
import org.mockserver.matchers.Times;
import org.mockserver.mock.Expectation;
import org.mockserver.model.HttpRequest;
import org.mockserver.model.HttpResponse;
import org.slf4j.event.Level;

public class HttpMockServer {

    /**
     * Upper end of the TCP port range. The constructor accepts 1 through this value, so both 0 and
     * 65536 are rejected with IllegalArgumentException.
     */
    public static final int MAX_PORT_NUMBER = 65535;
    private final int port;
    private MockServerClient mockServerClient;

    public HttpMockServer(int port) {
        if (port > 0 && port <= MAX_PORT_NUMBER) {
            this.port = port;
        } else {
            throw new IllegalArgumentException("Port value out of range: " + port);
        }
    }

    public void startServer() {
        checkPortAvailability(this.port);
        // The probe socket is already closed by this point, so the port is free again for
        // MockServer to bind.
        mockServerClient = ClientAndServer.startClientAndServer(
                configuration()
                        .logLevel(Level.INFO),
                port);
    }

    public void stopServer() {
        mockServerClient.stop();
    }

    public void reset() {
        mockServerClient.reset();
    }

    public boolean isServerRunning() {
        return mockServerClient.hasStarted();
    }

    /**
     * Returns the port the running client reports, not the constructor argument, so it also needs
     * a started server.
     */
    public int getPort() {
        return mockServerClient.getPort();
    }

    public String configureHttpRequestResponse(HttpRequest httpRequest, HttpResponse httpResponse) {
        Expectation expectations[];
        expectations = mockServerClient.when(httpRequest)
                .respond(httpResponse);
        // The id of the first created expectation is returned so verifyExpectationTriggered can
        // later check it by id.
        return expectations[0].getId();
    }

    /**
     * Times limits how many matching requests this expectation answers; for example,
     * Times.exactly(2) answers the first two only.
     */
    public String configureHttpRequestResponseWithTimes(HttpRequest httpRequest, HttpResponse httpResponse, Times times) {
        Expectation expectations[];
        expectations = mockServerClient.when(httpRequest, times)
                .respond(httpResponse);
        return expectations[0].getId();
    }

    /**
     * MockServer throws unless the expectation matched exactly this many requests; passing 0
     * asserts it never matched.
     */
    public void verifyExpectationTriggered(String expectationId, int times) {
        mockServerClient.verify(expectationId, exactly(times));
    }

    private void checkPortAvailability(int port) {
        // Opening and closing a ServerSocket tests whether the port can be bound. A BindException
        // means something already holds the port and is rethrown unchecked with the port in the
        // message. Any other IOException is wrapped as is.
        try (ServerSocket ignored = new ServerSocket(port)) {
            ignored.setReuseAddress(true);
            // Port is available, don't do anything here
        } catch (BindException e) {
            throw new RuntimeException("Port " + port + " is already in use: " + e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
