package com.garletia.connectivity.rest.commons.api.operation.paging;

import static java.util.Collections.emptyList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.garletia.connectivity.rest.commons.api.binding.HttpResponseBinding;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * Serves the pages of a paged REST operation; each page is one request, its items are taken out of the response
 * body. Once a page comes back empty, or without a way to the next one, no more requests are made until
 * {@link #cleanPagingAttributes()} starts over from the first page. The subclass says where a page is
 * ({@link #nextPageRequest}) and reads from each response where the next one is ({@link #readNextPage}). The
 * expressions see the response as {@code payload}, its attributes as {@code attributes} and the operation's
 * parameters (its custom ones over them) as {@code parameters}.
 */
public abstract class RestPagingProvider implements PagingProvider<RestConnection, TypedValue<String>> {

  protected final ExpressionLanguage expressionLanguage;
  private final Function<RestConnection, RestRequestBuilder> requestFactory;
  private final String itemsExpression;
  private final MediaType defaultResponseMediaType;
  private final Map<String, Object> parameters = new HashMap<>();
  private final int responseTimeout;
  private HttpResponseBinding responseBinding;
  private boolean lastPageReached;

  protected RestPagingProvider(Function<RestConnection, RestRequestBuilder> requestFactory,
                               ExpressionLanguage expressionLanguage, String itemsExpression,
                               MediaType defaultResponseMediaType, Map<String, Object> parameterBindings,
                               Map<String, Object> customParameterBindings, int responseTimeout) {
    this.requestFactory = requestFactory;
    this.expressionLanguage = expressionLanguage;
    this.itemsExpression = itemsExpression;
    this.defaultResponseMediaType = defaultResponseMediaType;
    this.responseTimeout = responseTimeout;
    if (parameterBindings != null) {
      parameters.putAll(parameterBindings);
    }
    if (customParameterBindings != null) {
      parameters.putAll(customParameterBindings);
    }
  }

  /**
   * A response body binding turns each response into the page that the items are taken from.
   */
  public RestPagingProvider withResponseBinding(HttpResponseBinding responseBinding) {
    this.responseBinding = responseBinding;
    return this;
  }

  /**
   * The request of the next page, from the one the operation builds for the first page.
   */
  protected abstract RestRequestBuilder nextPageRequest(RestRequestBuilder requestBuilder);

  /**
   * Reads from a page where the next one is; {@code false} when this page is the last one.
   */
  protected abstract boolean readNextPage(BindingContext context, List<TypedValue<String>> items);

  /**
   * Forgets where paging stands.
   */
  protected abstract void restart();

  /**
   * Fetches the next page: the whole body, its attributes and its items.
   */
  public PaginationResponse getFullPage(RestConnection connection) {
    if (lastPageReached) {
      return new PaginationResponse(null, null, emptyList());
    }
    Result<TypedValue<String>, HttpResponseAttributes> result =
        RequestStreamingUtils.doRequestAndConsumeString(connection, responseTimeout,
                                                        nextPageRequest(requestFactory.apply(connection)),
                                                        defaultResponseMediaType);
    HttpResponseAttributes attributes = result.getAttributes().orElse(null);
    TypedValue<String> page = result.getOutput();
    if (responseBinding != null && responseBinding.getBody() != null) {
      page = expressionLanguage.evaluate(responseBinding.getBody(), DataType.JSON_STRING, context(page, attributes));
    }
    BindingContext context = context(page, attributes);
    List<TypedValue<String>> items = RestSdkUtils.toList(expressionLanguage.split(itemsExpression, context),
                                                         page.getDataType().getMediaType(), defaultResponseMediaType);
    lastPageReached = items.isEmpty() || !readNextPage(context, items);
    return new PaginationResponse(page, attributes, items);
  }

  /**
   * Forgets where paging stands, so the next page is the first one again.
   */
  public void cleanPagingAttributes() {
    lastPageReached = false;
    restart();
  }

  /**
   * The text of an expression over the page, or {@code null} when it gives nothing or a blank.
   */
  protected String evaluateText(String expression, BindingContext context) {
    Object value = expressionLanguage.evaluate(expression, DataType.STRING, context).getValue();
    return value == null || RestSdkUtils.isBlank(value.toString()) ? null : value.toString();
  }

  private BindingContext context(TypedValue<String> page, HttpResponseAttributes attributes) {
    return BindingContext.builder().addBinding(DWBindings.PAYLOAD.getBinding(), page)
        .addBinding(DWBindings.ATTRIBUTES.getBinding(), TypedValue.of(attributes))
        .addBinding(DWBindings.PARAMETERS.getBinding(), TypedValue.of(parameters)).build();
  }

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
