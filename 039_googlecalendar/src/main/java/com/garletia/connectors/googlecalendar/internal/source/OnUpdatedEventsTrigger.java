/*
 * Polls a calendar's events list with a GET request and emits each returned event, using the base
 * REST polling source. The parent reads events from payload.items, tracks progress by each event's
 * updated value and tells events apart by id. This class supplies the path, the HTTP method and
 * the URI and query parameter bindings, whose expressions read the parameter map built in
 * getParameterValues.
 */
package com.garletia.connectors.googlecalendar.internal.source;

import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.api.source.RestPollingSource;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectors.googlecalendar.internal.metadata.OnUpdatedEventsTriggerOutputMetadataResolver;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.http.api.HttpConstants;

@MetadataScope(outputResolver = OnUpdatedEventsTriggerOutputMetadataResolver.class)
@MediaType("application/json")
public class OnUpdatedEventsTrigger extends RestPollingSource {

  /**
   * The {calendarId} placeholder is filled from the URI parameter binding of the same name.
   */
  private static final String PATH_TEMPLATE = "/calendars/{calendarId}/events";
  private static final String ITEMS_EXPRESSION = "#[payload.items]";
  private static final String WATERMARK_EXPRESSION = "#[item.updated]";
  private static final String IDENTITY_EXPRESSION = "#[item.id]";
  /**
   * The body expression is null because the GET request carries no body.
   */
  private static final String REQUEST_BODY_EXPRESSION = null;

  @Parameter
  @DisplayName("Calendar Id")
  @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
  String calendarId;

  @Parameter
  @DisplayName("Updated Min")
  @Summary("Lower bound for the last modification time of an event to filter by (as a RFC3339 timestamp).")
  @Optional
  String updatedMin;

  public OnUpdatedEventsTrigger() {
    super(ITEMS_EXPRESSION, WATERMARK_EXPRESSION, IDENTITY_EXPRESSION, REQUEST_BODY_EXPRESSION);
  }

  @Override
  protected DataType getWatermarkDataType() {
    return DataType.fromType(String.class);
  }

  @Override
  protected String getPathTemplate() {
    return PATH_TEMPLATE;
  }

  @Override
  protected RestRequestBuilder getRequestBuilder(String path) {
    return new RestRequestBuilder(connection.getBaseUri(), path, HttpConstants.Method.GET);
  }

  @Override
  protected RequestParameterBinding getParameterBinding() {
    RequestParameterBinding parameterBinding = new RequestParameterBinding();
    parameterBinding.addUriParamBinding("calendarId", "#[parameters.calendarId]");
    // On the first poll there is no watermark, so the optional user-supplied updatedMin is sent,
    // and it may be null. Later polls send the last watermark plus one millisecond, so an event
    // whose updated time equals the watermark is not returned again.
    parameterBinding.addQueryParamBinding("updatedMin",
                                          "#[if(watermark == null) parameters.updatedMin else watermark + |PT0.001S|]");
    // Ordering by updated time lets the watermark advance with the latest modification seen, and
    // deleted events are left out.
    parameterBinding.addQueryParamBinding("orderBy", "updated");
    parameterBinding.addQueryParamBinding("showDeleted", "false");
    return parameterBinding;
  }

  @Override
  protected MultiMap<String, TypedValue<?>> getParameterValues() {
    // Keys here must match the parameters.* names used in the binding expressions above.
    MultiMap<String, TypedValue<?>> parameterValues = new MultiMap<>();
    parameterValues.put("calendarId", RestSdkUtils.getTypedValueOrNull(calendarId));
    parameterValues.put("updatedMin", RestSdkUtils.getTypedValueOrNull(updatedMin));
    return parameterValues;
  }

  @Override
  protected DataType getRequestBodyDataType() {
    return DataType.JSON_STRING;
  }
}
