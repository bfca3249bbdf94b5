/*
 * Gives the event-creation request body the insert-specific event schema, keyed by the same
 * category name as the event output resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateCalendarsEventsByCalendarIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event-request-insert.json";
  }

  public String getCategoryName() {
    return "create-calendars-events-by-calendar-id-type-resolver";
  }

}
