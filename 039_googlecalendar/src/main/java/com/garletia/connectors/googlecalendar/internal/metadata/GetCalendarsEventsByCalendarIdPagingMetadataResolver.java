/*
 * Built on PagingJsonMetadataResolver, it names the same event.json schema as the single-event
 * output resolvers, under a category of its own.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.PagingJsonMetadataResolver;

public class GetCalendarsEventsByCalendarIdPagingMetadataResolver extends PagingJsonMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event.json";
  }

  public String getCategoryName() {
    return "get-calendars-events-by-calendar-id-type-resolver";
  }
}
