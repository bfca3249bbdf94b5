/*
 * Supplies the inherited JSON input resolver with this operation's body schema resource and a
 * category name, which matches the output resolver's category.
 */
package com.garletia.connectors.chainedtwo.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class PostChainStepNextInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/post-chain-step-next-input-schema.json";
  }

  @Override
  public String getCategoryName() {
    return "post-chain-step-next-type-resolver";
  }

}
