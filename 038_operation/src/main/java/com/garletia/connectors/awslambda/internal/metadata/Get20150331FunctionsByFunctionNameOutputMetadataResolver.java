/*
 * Points the inherited JSON output resolver at
 * /schemas/get-20150331-functions-by-function-name-output-schema.json and files the type under a
 * category of its own.
 */
package com.garletia.connectors.awslambda.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class Get20150331FunctionsByFunctionNameOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-20150331-functions-by-function-name-output-schema.json";
  }

  public String getCategoryName() {
    return "get-20150331-functions-by-function-name-type-resolver";
  }
}
