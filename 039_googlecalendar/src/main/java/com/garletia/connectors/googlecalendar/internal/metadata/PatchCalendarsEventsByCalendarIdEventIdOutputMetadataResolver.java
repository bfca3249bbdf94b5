/*
 * Gives the JSON output resolver /schemas/event.json and the category
 * patch-calendars-events-by-calendar-id-event-id-type-resolver, which the input resolver shares.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class PatchCalendarsEventsByCalendarIdEventIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event.json";
  }

  public String getCategoryName() {
    return "patch-calendars-events-by-calendar-id-event-id-type-resolver";
  }
}
