/*
 * Shares channel-request.json with the calendar-list watch input resolver but files it under its
 * own category, create-users-me-settings-watch-type-resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateUsersMeSettingsWatchInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel-request.json";
  }

  public String getCategoryName() {
    return "create-users-me-settings-watch-type-resolver";
  }
}
