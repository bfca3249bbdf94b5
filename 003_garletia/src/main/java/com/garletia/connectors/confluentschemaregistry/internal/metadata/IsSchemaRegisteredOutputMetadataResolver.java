/*
 * Gives output metadata for is-schema-registered from a JSON schema file, with the format taken
 * from the inherited class.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class IsSchemaRegisteredOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/is-schema-registered-output-schema.json";
  }

  /**
   * This matches the input resolver's category string.
   */
  public String getCategoryName() {
    return "is-schema-registered-type-resolver";
  }

}
