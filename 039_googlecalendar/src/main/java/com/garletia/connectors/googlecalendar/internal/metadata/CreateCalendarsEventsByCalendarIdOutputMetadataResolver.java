/*
 * Describes the created event with the general event schema, which the import, move and quick-add
 * output resolvers also point to.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateCalendarsEventsByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event.json";
  }

  public String getCategoryName() {
    return "create-calendars-events-by-calendar-id-type-resolver";
  }

}
