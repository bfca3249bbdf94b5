/*
 * Sets /schemas/colors.json as the output schema and get-colors-type-resolver as the category of
 * the inherited JSON output resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetColorsOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/colors.json";
  }

  public String getCategoryName() {
    return "get-colors-type-resolver";
  }
}
