/*
 * Sends a GET for one chain step, picked by its step number, and hands the response to the caller
 * through a completion callback instead of a return value. A builder puts the request together
 * from the connection's base URI, a fixed path template, the caller's request parameters, a JSON
 * accept header and the step number. The inherited doRequest then sends it with the configuration,
 * the connection and the response timeout taken from the overrides group. The output metadata
 * resolver's schema describes the JSON body for design-time tooling.
 */
package com.garletia.connectors.chainedone.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.chainedone.internal.metadata.GetChainStepStepNoOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class GetChainStepStepNoOperation extends BaseRestOperation {

	/**
	 * The {stepNo} placeholder must match the name passed to addUriParam below, so for step number
	 * 3 the path becomes /chain/step/3.
	 */
	private static final String OPERATION_PATH = "/chain/step/{stepNo}";
	private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

	

	@Throws(RequestErrorTypeProvider.class)
	@DisplayName("Get chain step by step no")
	@MediaType("application/json")
	@OutputResolver(output = GetChainStepStepNoOutputMetadataResolver.class)
	public void getChainStepStepNo(@Config RestConfiguration config,
			@Connection RestConnection connection, 
			@DisplayName("Step No") String stepNoUriParam,
			@ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,

			@ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,

			StreamingHelper streamingHelper,

			CompletionCallback<InputStream, HttpResponseAttributes> callback) {

		RestRequestBuilder requestBuilder = new RestRequestBuilder(
				connection.getBaseUri(), OPERATION_PATH, HttpConstants.Method.GET, parameters)
				.setQueryParamFormat(QUERY_PARAM_FORMAT)
				.addHeader("accept", "application/json")
				
				.addUriParam("stepNo", stepNoUriParam);

		
		// The method returns nothing, so the InputStream body and HttpResponseAttributes reach the
		// flow only through the callback passed here, along with the streaming helper.
		doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper,
				callback);

	}
}
