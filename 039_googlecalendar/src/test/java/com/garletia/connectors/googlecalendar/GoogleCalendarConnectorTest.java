package com.garletia.connectors.googlecalendar;

import static com.garletia.connectivity.standin.host.HostRunner.baseUri;
import static com.garletia.connectivity.standin.host.HostRunner.REQUESTS;
import static com.garletia.connectivity.standin.host.HostRunner.fileServer;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import com.garletia.connectivity.standin.host.HostRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the connector's operations and its trigger in the stand-in host against a local server.
 */
class GoogleCalendarConnectorTest {

  private static HttpServer server;

  @BeforeAll
  static void startServer() throws Exception {
    server = fileServer(Paths.get(GoogleCalendarConnectorTest.class.getResource("/server").toURI()), 0);
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }

  private static String run(String... call) throws Exception {
    String[] args = new String[call.length + 3];
    args[0] = "extension=com.garletia.connectors.googlecalendar.internal.extension.GoogleCalendarConnector";
    args[1] = "provider.baseUri=" + baseUri(server);
    args[2] = "accessToken=token-1";
    System.arraycopy(call, 0, args, 3, call.length);
    return HostRunner.run(0, args);
  }

  @Test
  void getCalendarsByCalendarIdSendsTheTokenAndPrintsTheCalendar() throws Exception {
    assertTrue(run("operation=getCalendarsByCalendarId", "param.calendarId=cal1").contains("\"summary\":\"Team\""));
    assertTrue(REQUESTS.get(REQUESTS.size() - 1).endsWith("Bearer token-1"));
  }

  @Test
  void pagedOperationFollowsTheNextPageToken() throws Exception {
    String printed = run("operation=getCalendarsEventsByCalendarId", "param.calendarId=cal1");
    assertTrue(printed.contains("Page 1: 2 items") && printed.contains("Page 2: 1 items") && printed.contains("\"e3\""));
  }

  @Test
  void triggerPolledOnceEmitsEachEventWithItsWatermarkAndId() throws Exception {
    String printed = run("source=OnUpdatedEventsTrigger", "param.calendarId=cal1", "watermark=2026-01-01T00:00:00Z");
    assertTrue(printed.contains("Item id=e1 watermark=2026-01-01T00:00:00Z"));
    assertTrue(REQUESTS.get(REQUESTS.size() - 1).contains("updatedMin=2026-01-01T00%3A00%3A00.001Z"));
  }
}
