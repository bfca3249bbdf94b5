/*
 * Describes the body for adding an entry to the current user's calendar list with the
 * calendar-list-entry request schema, under a shared category name.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateUsersMeCalendarListInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar-list-entry-request.json";
  }

  public String getCategoryName() {
    return "create-users-me-calendar-list-type-resolver";
  }

}
