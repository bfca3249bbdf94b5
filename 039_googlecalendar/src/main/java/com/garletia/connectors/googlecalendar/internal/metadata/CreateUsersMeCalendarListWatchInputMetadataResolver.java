/*
 * Gives the JSON input resolver the channel-request.json schema, with the same category name as
 * the output resolver of the same prefix.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateUsersMeCalendarListWatchInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel-request.json";
  }

  public String getCategoryName() {
    return "create-users-me-calendar-list-watch-type-resolver";
  }
}
