/*
 * Describes the returned calendar list entry with its response schema, paired by category name
 * with the calendar-list input resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateUsersMeCalendarListOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar-list-entry.json";
  }

  public String getCategoryName() {
    return "create-users-me-calendar-list-type-resolver";
  }

}
