/*
 * Describes the free/busy query result with the free-busy response schema, grouped by category
 * with the matching input resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateFreeBusyOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/free-busy-response.json";
  }

  public String getCategoryName() {
    return "create-free-busy-type-resolver";
  }

}
