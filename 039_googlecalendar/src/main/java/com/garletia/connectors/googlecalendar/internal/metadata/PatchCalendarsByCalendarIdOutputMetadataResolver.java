/*
 * Resolves output from /schemas/calendar.json, under the category that the patch calendar input
 * resolver also returns.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class PatchCalendarsByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar.json";
  }

  public String getCategoryName() {
    return "patch-calendars-by-calendar-id-type-resolver";
  }
}
