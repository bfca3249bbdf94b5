/*
 * Drives MarkerPagingProvider against a LocalRestServer whose body depends on the path and the
 * query. A request without a query gets two items and marker m2, a request with a query gets one
 * item and an empty marker, and /empty gets no items with marker m9. The server records every path
 * it sees in requests, so each test can check both the pages returned and the requests that were
 * made. A third test runs a PaginatedBasedRestPollingSource subclass over the same provider, sets
 * its host-supplied fields by reflection, and checks the watermarks it produces.
 */
package com.garletia.connectivity.rest.commons.api.operation.paging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.DefaultRestConnection;
import com.garletia.connectivity.rest.commons.api.connection.LocalRestServer;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.source.PaginatedBasedRestPollingSource;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.standin.host.SelectorExpressionLanguage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Pages through a local server that answers by the marker query parameter.
 */
class MarkerPagingProviderTest {

  /**
   * Holds each request's path, plus ?query when there is one, in the order the requests arrive.
   * The server handler fills it and the assertions read it. JUnit creates a new instance for each
   * test method, so each test starts with an empty list.
   */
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
    // With an empty base path, the provider's path is the whole request path.
    connection = server.connect("", new MultiMap<>(), new MultiMap<>());
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private MarkerPagingProvider provider(String path) {
    // The provider sends the marker as the "marker" query parameter, reads the next marker from
    // payload.next and takes the page items from payload.items. Each request is a GET on the given
    // path against the connection's base URI.
    return new MarkerPagingProvider("marker", "#[payload.next]",
                                    c -> new RestRequestBuilder(c.getBaseUri(), path, HttpConstants.Method.GET),
                                    new SelectorExpressionLanguage(), null, "#[payload.items]", MediaType.APPLICATION_JSON,
                                    10000);
  }

  private static List<String> values(List<TypedValue<String>> items) {
    // Strips spaces so the comparison does not depend on how each item's JSON is spaced when it is
    // serialized.
    return items.stream().map(TypedValue::getValue).map(v -> v.replace(" ", "")).collect(Collectors.toList());
  }

  @Test
  void followsTheMarkerUntilTheLastPageThenStartsOver() {
    MarkerPagingProvider provider = provider("/items");
    // First page: there is no marker yet, so /items goes out without a query, and the answer's
    // marker m2 is kept.
    assertEquals(List.of("{\"id\":\"1\"}", "{\"id\":\"2\"}"), values(provider.getPage(connection)));
    // Second page: marker m2 goes out as ?marker=m2. The answer's empty next marker makes this the
    // last page.
    assertEquals(List.of("{\"id\":\"3\"}"), values(provider.getPage(connection)));
    // After an empty marker the provider returns an empty page without sending a request, as the
    // two recorded requests show.
    assertTrue(provider.getPage(connection).isEmpty());
    assertEquals(List.of("/items", "/items?marker=m2"), requests);

    // Resetting the paging state makes the next call start again from the unmarked first request,
    // which is the third one recorded.
    provider.cleanPagingAttributes();
    assertEquals(2, provider.getPage(connection).size());
    assertEquals("/items", requests.get(2));
  }

  @Test
  void emptyPageEndsPagingEvenWithAMarker() {
    MarkerPagingProvider provider = provider("/empty");
    // The empty item list ends paging even though the answer carries marker m9, so the second call
    // sends nothing.
    assertTrue(provider.getPage(connection).isEmpty());
    assertTrue(provider.getPage(connection).isEmpty());
    assertEquals(List.of("/empty"), requests);
  }

  /**
   * A paged trigger whose start value reads its parameters: the start value is evaluated once the parameters are bound.
   */
  @Test
  void pagedSourceStartValueSeesTheSourceParameters() throws Exception {
    // The items carry no updated field, so the watermark expression falls back to startValue. The
    // start value reads parameters.since, which getParameterValues supplies.
    PagedSource source = new PagedSource(provider("/items"));
    // as the host injects them
    set(source, "config", new RestConfiguration());
    set(source, "expressionLanguage", new SelectorExpressionLanguage());
    set(source, "connectionProvider", new ConnectionProvider<RestConnection>() {

      @Override
      public RestConnection connect() throws ConnectionException {
        return connection;
      }

      @Override
      public void disconnect(RestConnection c) {}

      @Override
      public ConnectionValidationResult validate(RestConnection c) {
        return null;
      }
    });
    // Starting installs the test's provider through doInstancesStart. The injected fields are set
    // before this call so the source finds them when it starts.
    source.start();
    List<Serializable> watermarks = new ArrayList<>();
    // The context records every watermark set on an accepted item and reports no stored watermark.
    source.poll(new PollContext<InputStream, Object>() {

      @Override
      public PollItemStatus accept(Consumer<PollItem<InputStream, Object>> consumer) {
        consumer.accept(new PollItem<InputStream, Object>() {

          @Override
          public SourceCallbackContext getSourceCallbackContext() {
            return null;
          }

          @Override
          public PollItem<InputStream, Object> setResult(Result<InputStream, Object> result) {
            return this;
          }

          @Override
          public PollItem<InputStream, Object> setWatermark(Serializable watermark) {
            watermarks.add(watermark);
            return this;
          }

          @Override
          public PollItem<InputStream, Object> setId(String id) {
            return this;
          }
        });
        return PollItemStatus.ACCEPTED;
      }

      @Override
      public Optional<Serializable> getWatermark() {
        return Optional.empty();
      }

      @Override
      public boolean isSourceStopping() {
        return false;
      }

      @Override
      public void setWatermarkComparator(Comparator<? extends Serializable> comparator) {}

      @Override
      public void onConnectionException(ConnectionException e) {}
    });
    // There is one watermark for each item across the two non-empty pages (two items, then one),
    // and each equals the since parameter. So the start value was evaluated after the parameters
    // were bound.
    assertEquals(List.of("2026-01-02", "2026-01-02", "2026-01-02"), watermarks);
  }

  /**
   * Reads the field declared on PaginatedBasedRestPollingSource itself, where getDeclaredField
   * finds it, not on the subclass.
   */
  private static void set(PaginatedBasedRestPollingSource source, String name, Object value) throws Exception {
    Field field = PaginatedBasedRestPollingSource.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(source, value);
  }

  /**
   * A minimal concrete source: a fixed path, a single since parameter, an empty binding and the
   * paging provider it is given.
   */
  private static class PagedSource extends PaginatedBasedRestPollingSource {

    private final RestPagingProvider pagingProvider;

    PagedSource(RestPagingProvider pagingProvider) {
      // The first argument is the per-item watermark expression and the last is the start value
      // expression; the ones in between are left null.
      super("#[item.updated default startValue]", null, null, null, "#[parameters.since]");
      this.pagingProvider = pagingProvider;
    }

    void start() throws Exception {
      doStart();
    }

    @Override
    protected void doInstancesStart() {
      // Uses the provider passed in rather than building one from the source's configuration.
      baseOperationPagingProvider = pagingProvider;
    }

    @Override
    protected HttpRequestBinding getParameterBinding() {
      return new HttpRequestBinding();
    }

    @Override
    protected Map<String, Object> getParameterValues() {
      Map<String, Object> values = new HashMap<>();
      values.put("since", "2026-01-02");
      return values;
    }

    @Override
    protected String getPathTemplate() {
      return "/items";
    }
  }
}
