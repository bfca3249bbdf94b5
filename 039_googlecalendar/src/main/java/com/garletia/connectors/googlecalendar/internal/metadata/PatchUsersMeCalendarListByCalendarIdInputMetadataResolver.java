/*
 * Names /schemas/calendar-list-entry-request.json as the input schema; the matching output
 * resolver names calendar-list-entry.json under the same category.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class PatchUsersMeCalendarListByCalendarIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar-list-entry-request.json";
  }

  public String getCategoryName() {
    return "patch-users-me-calendar-list-by-calendar-id-type-resolver";
  }
}
