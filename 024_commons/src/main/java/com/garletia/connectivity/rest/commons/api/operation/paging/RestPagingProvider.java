package com.garletia.connectivity.rest.commons.api.operation.paging;

import java.util.List;
import java.util.Optional;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * Serves the pages of a paged REST operation; each page is one request, its items are taken out of the response
 * body. Once a page comes back empty, or without a way to the next one, no more requests are made until
 * {@link #cleanPagingAttributes()} starts over from the first page.
 */
public abstract class RestPagingProvider implements PagingProvider<RestConnection, TypedValue<String>> {

  /**
   * Fetches the next page: the whole body, its attributes and its items.
   */
  public abstract PaginationResponse getFullPage(RestConnection connection);

  /**
   * Forgets where paging stands, so the next page is the first one again.
   */
  public abstract void cleanPagingAttributes();

  @Override
  public List<TypedValue<String>> getPage(RestConnection connection) {
    return getFullPage(connection).getItems();
  }

  @Override
  public Optional<Integer> getTotalResults(RestConnection connection) {
    return Optional.empty();
  }

  @Override
  public void close(RestConnection connection) {}

  /**
   * One page: the full response body, its attributes and the items taken out of it.
   */
  public static class PaginationResponse {

    private final TypedValue<String> fullPage;
    private final HttpResponseAttributes attributes;
    private final List<TypedValue<String>> items;

    public PaginationResponse(TypedValue<String> fullPage, HttpResponseAttributes attributes,
                              List<TypedValue<String>> items) {
      this.fullPage = fullPage;
      this.attributes = attributes;
      this.items = items;
    }

    public TypedValue<String> getFullPage() {
      return fullPage;
    }

    public HttpResponseAttributes getAttributes() {
      return attributes;
    }

    public List<TypedValue<String>> getItems() {
      return items;
    }
  }
}
