/*
 * Describes the request body for creating a calendar with the calendar-request schema, sharing its
 * category with the calendar output resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateCalendarsInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar-request.json";
  }

  public String getCategoryName() {
    return "create-calendars-type-resolver";
  }

}
