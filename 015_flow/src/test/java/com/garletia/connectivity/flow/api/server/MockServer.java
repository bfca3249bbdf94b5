package com.garletia.connectivity.flow.api.server;

import com.garletia.connectivity.mockServer.HttpMockServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

/**
 * The interpreter tests' local mock server: an {@link HttpMockServer} on a port that is free when
 * the server is created.
 */
public class MockServer extends HttpMockServer {

  public MockServer() {
    super(freePort());
  }

  private static int freePort() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
