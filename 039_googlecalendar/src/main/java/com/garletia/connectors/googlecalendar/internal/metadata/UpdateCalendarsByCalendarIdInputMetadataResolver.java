/*
 * Sets /schemas/calendar-request.json as the input schema of the JSON input resolver, under the
 * category update-calendars-by-calendar-id-type-resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class UpdateCalendarsByCalendarIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar-request.json";
  }

  public String getCategoryName() {
    return "update-calendars-by-calendar-id-type-resolver";
  }
}
