/*
 * Gives output metadata for the top-level configuration from a dedicated JSON schema file, with
 * the format taken from the inherited class.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * It has no getFormat override, unlike the FromJson-based resolvers.
 */
public class GetTopLevelConfigOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-top-level-config-output-schema.json";
  }

  public String getCategoryName() {
    return "get-top-level-config-type-resolver";
  }

}
