/*
 * Describes the body sent to stop a notification channel with its own stop-request schema, under
 * the channels-stop category.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateChannelsStopInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/channel-request-stop.json";
  }

  public String getCategoryName() {
    return "create-channels-stop-type-resolver";
  }

}
