/*
 * Uses /schemas/events.json, in the plural, unlike the other event resolvers, which name
 * event.json; only the path and the category are set here.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetCalendarsEventsInstancesByCalendarIdEventIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/events.json";
  }

  public String getCategoryName() {
    return "get-calendars-events-instances-by-calendar-id-event-id-type-resolver";
  }
}
