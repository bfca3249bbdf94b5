/*
 * Gives the JSON input resolver /schemas/event-request-insert.json, the same input schema as the
 * patch event resolver, under an update- category.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class UpdateCalendarsEventsByCalendarIdEventIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event-request-insert.json";
  }

  public String getCategoryName() {
    return "update-calendars-events-by-calendar-id-event-id-type-resolver";
  }
}
