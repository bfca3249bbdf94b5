/*
 * Describes the event returned by quick add with the shared event schema, so its output shape
 * matches a normally created event.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateCalendarsEventsQuickAddByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event.json";
  }

  public String getCategoryName() {
    return "create-calendars-events-quick-add-by-calendar-id-type-resolver";
  }

}
