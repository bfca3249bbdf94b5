/*
 * Describes the created calendar with the calendar schema, paired by category name with the
 * calendar-creation input resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateCalendarsOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar.json";
  }

  public String getCategoryName() {
    return "create-calendars-type-resolver";
  }

}
