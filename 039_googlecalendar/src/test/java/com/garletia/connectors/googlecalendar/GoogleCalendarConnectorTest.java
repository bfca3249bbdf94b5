/*
 * Drives the connector through HostRunner against one file server that all tests share, and checks
 * printed output alongside the raw requests recorded in REQUESTS. Each helper call puts the
 * extension class, the server's base URI and a default token ahead of the test's own arguments.
 * Tests inspect only the last REQUESTS entry, so their own call must be the latest one recorded.
 */
package com.garletia.connectors.googlecalendar;

import static com.garletia.connectivity.standin.host.HostRunner.baseUri;
import static com.garletia.connectivity.standin.host.HostRunner.REQUESTS;
import static com.garletia.connectivity.standin.host.HostRunner.fileServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.garletia.connectivity.standin.host.HostRunner;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the connector's operations and its trigger in the stand-in host against a local server.
 */
class GoogleCalendarConnectorTest {

  /**
   * Shared by all tests; the context added in the event-posting test stays registered until
   * stopServer runs.
   */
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
    return run(0, call);
  }

  /**
   * A later accessToken= among the call's arguments replaces the default one.
   */
  private static String run(int expectedStatus, String... call) throws Exception {
    // The three fixed entries come first, and the caller's arguments, copied in from index 3, keep
    // their order behind them.
    String[] args = new String[call.length + 3];
    args[0] = "extension=com.garletia.connectors.googlecalendar.internal.extension.GoogleCalendarConnector";
    args[1] = "provider.baseUri=" + baseUri(server);
    args[2] = "accessToken=token-1";
    System.arraycopy(call, 0, args, 3, call.length);
    return HostRunner.run(expectedStatus, args);
  }

  @Test
  void getCalendarsByCalendarIdSendsTheTokenAndPrintsTheCalendar() throws Exception {
    assertTrue(run("operation=getCalendarsByCalendarId", "param.calendarId=cal1").contains("\"summary\":\"Team\""));
    // The bearer value checked is the default token set at args[2], since this call passes none of
    // its own.
    assertTrue(REQUESTS.get(REQUESTS.size() - 1).endsWith("Bearer token-1"));
  }

  @Test
  void aCalendarIdWithAHashGoesAsOnePathSegment() throws Exception {
    // Expected status 1; only the request line is checked, where # and @ must appear as %23 and
    // %40 inside one path segment.
    run(1, "operation=getCalendarsByCalendarId", "param.calendarId=en.usa#holiday@group.v.calendar.google.com");
    assertTrue(REQUESTS.get(REQUESTS.size() - 1).startsWith("GET /calendars/en.usa%23holiday%40group.v.calendar.google.com?"));
  }

  @Test
  void pagedOperationFollowsTheNextPageToken() throws Exception {
    String printed = run("operation=getCalendarsEventsByCalendarId", "param.calendarId=cal1");
    // Both page lines must appear, so the run has to issue a second request after reading the
    // first page's next-page token.
    assertTrue(printed.contains("Page 1: 2 items") && printed.contains("Page 2: 1 items") && printed.contains("\"e3\""));
  }

  @Test
  void triggerPolledOnceEmitsEachEventWithItsWatermarkAndId() throws Exception {
    String printed = run("source=OnUpdatedEventsTrigger", "param.calendarId=cal1", "watermark=2026-01-01T00:00:00Z");
    assertTrue(printed.contains("Item id=e1 watermark=2026-01-01T00:00:00Z"));
    // The request asks for updatedMin one millisecond past the watermark, so 00:00:00Z becomes
    // 00:00:00.001Z with colons sent as %3A, while the emitted item keeps the original watermark.
    assertTrue(REQUESTS.get(REQUESTS.size() - 1).contains("updatedMin=2026-01-01T00%3A00%3A00.001Z"));
  }

  @Test
  void metadataPrintsTheTypesOfTheOperationsAndTheTriggersResolvers() throws Exception {
    String calendar = run("metadata=getCalendarsByCalendarId");
    for (String field : List.of("summary", "kind", "description", "timeZone", "location", "etag", "id")) {
      assertTrue(calendar.contains("{\"name\":\"" + field + "\"}"), field);
    }
    String input = run("metadata=createCalendarsEventsByCalendarId");
    // Cutting at the eventRequestInsertContent input type keeps the start and end checks from
    // matching fields printed earlier.
    input = input.substring(input.indexOf("Input type of eventRequestInsertContent: {\"format\":\"json\",\"type\":\"Object\""));
    assertTrue(input.contains("{\"name\":\"start\"}") && input.contains("{\"name\":\"end\"}"), input);
    assertTrue(run("metadata=getCalendarsEventsByCalendarId")
        .contains("Output type: {\"format\":\"java\",\"type\":\"Array\",\"item\":{\"format\":\"json\",\"type\":\"Object\""));
    String trigger = run("metadata=OnUpdatedEventsTrigger");
    assertTrue(trigger.contains("Output type: {\"format\":\"json\",\"type\":\"Object\"") && trigger.contains("{\"name\":\"updated\"}"));
  }

  @Test
  void sampleDataReducesOneOfTheCalendarsEventsAndA401IsAnExpiredToken() throws Exception {
    // The sample comes from a GET of cal2's event list; either of two served events may be chosen,
    // so the parsed sample is compared as JSON with both.
    String printed = run("sampleData=createNewCalendarEvent", "param.calendarId=cal2");
    assertTrue(REQUESTS.get(REQUESTS.size() - 1).startsWith("GET /calendars/cal2/events "));
    // The + 3 skips the closing parenthesis, colon and space of the first "): ".
    String sample = printed.substring(printed.indexOf("): ") + 3);
    assertTrue(List.of(JsonParser.parseString("{\"id\":\"s1\",\"status\":\"confirmed\",\"created\":\"2026-01-05T09:00:00Z\"}"),
                       JsonParser.parseString("{\"id\":\"s2\",\"status\":\"tentative\",\"created\":\"2026-01-06T09:00:00Z\"}"))
        .contains(JsonParser.parseString(sample)), sample);
    // accessToken=expired replaces token-1, and the resulting 401 must end the run with status 1
    // and the expired-token message.
    assertTrue(run(1, "accessToken=expired", "sampleData=createNewCalendarEvent", "param.calendarId=cal2")
        .contains("Error AccessTokenExpiredException: Access token expired for resource owner 'default'"));
  }

  @Test
  void createNewCalendarEventPostsTheGivenFieldsAsAnInsertRequestEvent() throws Exception {
    List<String> bodies = new CopyOnWriteArrayList<>();
    // Bodies are recorded in call order, so bodies.get(0) is the full call and bodies.get(1) the
    // times-only call; the handler runs on a server thread while the test thread reads the list.
    server.createContext("/calendars/new/events", exchange -> {
      bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      HostRunner.respond(exchange, 200, "{\"id\":\"n1\"}");
    });
    String start = "param.startTime=2026-02-01T10:00:00Z";
    String end = "param.endTime=2026-02-01T11:00:00Z";
    assertTrue(run("operation=createNewCalendarEvent", "param.calendarId=new", start, end, "param.summary=Team \"sync\"",
                   "param.description=Weekly", "param.location=Room 1", "param.attendeeEmails=a@x.org,b@x.org")
        .contains("{\"id\":\"n1\"}"));
    // With only the calendar and the two times given, the body must hold start and end and no
    // other keys.
    run("operation=createNewCalendarEvent", "param.calendarId=new", start, end);
    String times = "\"start\":{\"dateTime\":\"2026-02-01T10:00:00Z\"},\"end\":{\"dateTime\":\"2026-02-01T11:00:00Z\"}";
    // Gson's type adapter reads strictly: unquoted keys or values fail here
    assertEquals(JsonParser.parseString("{" + times + ",\"summary\":\"Team \\\"sync\\\"\",\"description\":\"Weekly\","
        + "\"location\":\"Room 1\",\"attendees\":[{\"email\":\"a@x.org\"},{\"email\":\"b@x.org\"}]}"),
                 new Gson().getAdapter(JsonElement.class).fromJson(bodies.get(0)));
    assertEquals(JsonParser.parseString("{" + times + "}"), new Gson().getAdapter(JsonElement.class).fromJson(bodies.get(1)));
  }
}
