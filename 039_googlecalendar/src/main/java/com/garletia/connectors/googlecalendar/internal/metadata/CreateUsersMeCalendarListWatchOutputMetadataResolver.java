/*
 * Resolves output from /schemas/channel.json, under the same category string as the matching input
 * resolver, which names channel-request.json instead.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateUsersMeCalendarListWatchOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel.json";
  }

  public String getCategoryName() {
    return "create-users-me-calendar-list-watch-type-resolver";
  }
}
