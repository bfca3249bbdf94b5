/*
 * Resolves its output type from /schemas/calendar.json, the schema that the patch and update
 * calendar output resolvers also return.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetCalendarsByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar.json";
  }

  public String getCategoryName() {
    return "get-calendars-by-calendar-id-type-resolver";
  }
}
