/*
 * Describes the acl-watch response with the channel schema; its category name matches the input
 * resolver for the same operation.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateCalendarsAclWatchByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel.json";
  }

  public String getCategoryName() {
    return "create-calendars-acl-watch-by-calendar-id-type-resolver";
  }

}
