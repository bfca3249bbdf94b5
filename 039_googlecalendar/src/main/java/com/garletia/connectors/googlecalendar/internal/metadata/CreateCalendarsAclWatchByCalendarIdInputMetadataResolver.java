/*
 * Describes the watch-request body for ACL change notifications with the channel-request schema,
 * grouped under the acl-watch category name.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateCalendarsAclWatchByCalendarIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel-request.json";
  }

  public String getCategoryName() {
    return "create-calendars-acl-watch-by-calendar-id-type-resolver";
  }

}
