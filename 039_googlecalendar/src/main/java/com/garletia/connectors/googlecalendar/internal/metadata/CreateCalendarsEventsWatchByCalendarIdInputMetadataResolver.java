/*
 * Describes the body of an events watch request with the channel-request schema, the same schema
 * the ACL watch input uses.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateCalendarsEventsWatchByCalendarIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel-request.json";
  }

  public String getCategoryName() {
    return "create-calendars-events-watch-by-calendar-id-type-resolver";
  }

}
