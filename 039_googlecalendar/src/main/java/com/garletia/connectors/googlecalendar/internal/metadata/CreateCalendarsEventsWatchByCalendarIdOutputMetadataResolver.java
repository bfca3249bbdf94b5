/*
 * Describes the events watch response with the channel schema, reused from the ACL watch output
 * but under its own category name.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateCalendarsEventsWatchByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel.json";
  }

  public String getCategoryName() {
    return "create-calendars-events-watch-by-calendar-id-type-resolver";
  }

}
