/*
 * Points the JSON output metadata for the step lookup operation at a bundled schema file, and
 * gives that metadata a category name.
 */
package com.garletia.connectors.chainedone.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetChainStepStepNoOutputMetadataResolver extends
		JsonOutputMetadataResolver {

	@Override
	public String getSchemaPath() {
		return "/schemas/get-chain-step-step-no-output-schema.json";
	}

	public String getCategoryName() {
		return "get-chain-step-step-no-type-resolver";
	}

	

}
