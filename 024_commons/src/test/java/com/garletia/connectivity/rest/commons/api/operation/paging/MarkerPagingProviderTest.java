package com.garletia.connectivity.rest.commons.api.operation.paging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.garletia.connectivity.rest.commons.api.connection.DefaultRestConnection;
import com.garletia.connectivity.rest.commons.api.connection.LocalRestServer;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.standin.host.SelectorExpressionLanguage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Pages through a local server that answers by the marker query parameter.
 */
class MarkerPagingProviderTest {

  private final List<String> requests = new ArrayList<>();
  private LocalRestServer server;
  private DefaultRestConnection connection;

  @BeforeEach
  void start() throws Exception {
    server = new LocalRestServer("application/json", exchange -> 200, exchange -> {
      String query = exchange.getRequestURI().getQuery();
      requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
      if (exchange.getRequestURI().getPath().equals("/empty")) {
        return "{\"items\":[],\"next\":\"m9\"}";
      }
      return query == null ? "{\"items\":[{\"id\":\"1\"},{\"id\":\"2\"}],\"next\":\"m2\"}"
          : "{\"items\":[{\"id\":\"3\"}],\"next\":\"\"}";
    });
    connection = server.connect("", new MultiMap<>(), new MultiMap<>());
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private MarkerPagingProvider provider(String path) {
    return new MarkerPagingProvider("marker", "#[payload.next]",
                                    c -> new RestRequestBuilder(c.getBaseUri(), path, HttpConstants.Method.GET),
                                    new SelectorExpressionLanguage(), null, "#[payload.items]", MediaType.APPLICATION_JSON,
                                    10000);
  }

  private static List<String> values(List<TypedValue<String>> items) {
    return items.stream().map(TypedValue::getValue).map(v -> v.replace(" ", "")).collect(Collectors.toList());
  }

  @Test
  void followsTheMarkerUntilTheLastPageThenStartsOver() {
    MarkerPagingProvider provider = provider("/items");
    assertEquals(List.of("{\"id\":\"1\"}", "{\"id\":\"2\"}"), values(provider.getPage(connection)));
    assertEquals(List.of("{\"id\":\"3\"}"), values(provider.getPage(connection)));
    assertTrue(provider.getPage(connection).isEmpty());
    assertEquals(List.of("/items", "/items?marker=m2"), requests);

    provider.cleanPagingAttributes();
    assertEquals(2, provider.getPage(connection).size());
    assertEquals("/items", requests.get(2));
  }

  @Test
  void emptyPageEndsPagingEvenWithAMarker() {
    MarkerPagingProvider provider = provider("/empty");
    assertTrue(provider.getPage(connection).isEmpty());
    assertTrue(provider.getPage(connection).isEmpty());
    assertEquals(List.of("/empty"), requests);
  }
}
