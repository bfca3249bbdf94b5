/*
 * Starts an HttpMockServer on a free port before each test and stops it after. The test registers
 * two expectations that match on method, path and Authorization header, then sends requests with
 * the JDK HTTP client. It checks the configured responses, a 404 for a wrong token, and that each
 * expectation was triggered exactly once.
 */
package com.garletia.connectivity.mockServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.garletia.connectivity.utils.HttpBuilders;

class HttpMockServerTest {

    private HttpMockServer server;

    @BeforeEach
    void start() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed before the mock
        // server binds that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new HttpMockServer(port);
        server.startServer();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void servesExpectationsMatchedByAuthenticationHeaders() throws Exception {
        String basicId = server.configureHttpRequestResponse(
                HttpBuilders.request("GET", "/basic").withBasicAuth("user", "secret").build(),
                HttpBuilders.response().withStatusCode(200).withBody("basic ok").build());
        String bearerId = server.configureHttpRequestResponse(
                HttpBuilders.request("GET", "/bearer").withBearerAuth("tok").build(),
                HttpBuilders.response().withStatusCode(201).withBody("bearer ok").build());

        HttpClient client = HttpClient.newHttpClient();
        // The Basic value must equal what withBasicAuth builds from the same user and password for
        // the expectation to match.
        HttpResponse<String> basic = client.send(get("/basic", "Basic dXNlcjpzZWNyZXQ="), HttpResponse.BodyHandlers.ofString());
        HttpResponse<String> bearer = client.send(get("/bearer", "Bearer tok"), HttpResponse.BodyHandlers.ofString());
        // Same path with another token: no expectation matches, and the server answers 404.
        HttpResponse<String> wrongToken = client.send(get("/bearer", "Bearer other"), HttpResponse.BodyHandlers.ofString());

        assertEquals(200, basic.statusCode());
        assertEquals("basic ok", basic.body());
        assertEquals(201, bearer.statusCode());
        assertEquals("bearer ok", bearer.body());
        assertEquals(404, wrongToken.statusCode());
        // Counted after all three requests, so the unmatched request must not count toward
        // bearerId.
        server.verifyExpectationTriggered(basicId, 1);
        server.verifyExpectationTriggered(bearerId, 1);
    }

    /**
     * Targets localhost on the port the server reports, with the given Authorization header.
     */
    private HttpRequest get(String path, String authorization) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + server.getPort() + path))
                .header("Authorization", authorization).GET().build();
    }
}
