/*
 * Names /schemas/event.json as its output schema and
 * get-calendars-events-by-calendar-id-event-id-type-resolver as its category, both fixed strings.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetCalendarsEventsByCalendarIdEventIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event.json";
  }

  public String getCategoryName() {
    return "get-calendars-events-by-calendar-id-event-id-type-resolver";
  }
}
