/*
 * Points the output resolver at /schemas/calendar-list-entry.json and returns the same category
 * string as its patch input counterpart.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class PatchUsersMeCalendarListByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar-list-entry.json";
  }

  public String getCategoryName() {
    return "patch-users-me-calendar-list-by-calendar-id-type-resolver";
  }
}
