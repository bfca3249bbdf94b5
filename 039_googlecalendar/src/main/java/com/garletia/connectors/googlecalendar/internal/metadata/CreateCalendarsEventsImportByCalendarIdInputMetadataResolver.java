/*
 * Uses the import-specific event request schema, distinct from the insert schema, for the body of
 * an event import, under the import category.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateCalendarsEventsImportByCalendarIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event-request-import.json";
  }

  public String getCategoryName() {
    return "create-calendars-events-import-by-calendar-id-type-resolver";
  }

}
