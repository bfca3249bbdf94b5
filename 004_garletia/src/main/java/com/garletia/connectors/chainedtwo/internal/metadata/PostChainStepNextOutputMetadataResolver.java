/*
 * Supplies the inherited JSON output resolver with this operation's response schema resource,
 * using the same category name as the input resolver for this operation.
 */
package com.garletia.connectors.chainedtwo.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class PostChainStepNextOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/post-chain-step-next-output-schema.json";
  }

  @Override
  public String getCategoryName() {
    return "post-chain-step-next-type-resolver";
  }

}
