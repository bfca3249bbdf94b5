/*
 * Describes the free/busy query body with the free-busy request schema, sharing its category with
 * the free-busy output resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateFreeBusyInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/free-busy-request.json";
  }

  public String getCategoryName() {
    return "create-free-busy-type-resolver";
  }

}
