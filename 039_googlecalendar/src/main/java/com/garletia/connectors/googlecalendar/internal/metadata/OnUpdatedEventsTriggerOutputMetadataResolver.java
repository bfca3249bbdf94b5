/*
 * Returns /schemas/event.json as the output schema of the inherited JSON output resolver, under
 * the category on-updated-events-trigger-type-resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class OnUpdatedEventsTriggerOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/event.json";
  }

  public String getCategoryName() {
    return "on-updated-events-trigger-type-resolver";
  }
}
