/*
 * Describes the result of the event move operation with the shared event schema, under a category
 * name keyed by both calendar and event id.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateCalendarsEventsMoveByCalendarIdEventIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event.json";
  }

  public String getCategoryName() {
    return "create-calendars-events-move-by-calendar-id-event-id-type-resolver";
  }

}
