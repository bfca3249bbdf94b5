package com.garletia.connectors.awslambda.internal.operation;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.awslambda.api.metadata.FunctionVersionEnum;
import com.garletia.connectors.awslambda.internal.config.AwsLambdaConfiguration;
import com.garletia.connectors.awslambda.internal.config.CustomConfigurationOverrides;
import com.garletia.connectors.awslambda.internal.metadata.Get20150331FunctionsOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Returns a list of Lambda functions, with the version-specific configuration of each. Lambda returns up to
 * 50 functions per call.
 * <p>
 * Path: /2015-03-31/functions
 */
public class Get20150331FunctionsOperation extends CustomBaseRestOperation {

  /**
   * REST request query parameter.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Request failures surface with the error types from RequestErrorTypeProvider, and the output
   * type comes from the metadata resolver, so both must match what the list endpoint returns.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("List Functions")
  @Summary("Returns a list of Lambda functions, with the version-specific configuration of each. Lambda returns up to 50 functions per call.")
  @MediaType("application/json")
  @OutputResolver(output = Get20150331FunctionsOutputMetadataResolver.class)
  public void get20150331Functions(
      /* Start: Connector configurations and connection */
      @Config AwsLambdaConfiguration config,
      @Connection RestConnection connection,
      /* End: Connector configurations and connection */

      /* Start: Operation parameters */
      // Query
      /**
       * For Lambda@Edge functions, the AWS Region of the master function.
       */
      @Optional
      @DisplayName("Master Region")
      @Summary("For Lambda@Edge functions, the AWS Region of the master function.")
      String masterRegion,

      /**
       * Set to `ALL` to include entries for all published versions of each function.
       */
      @Optional
      @DisplayName("Function Version")
      @Summary("Set to ALL to include entries for all published versions of each function.")
      FunctionVersionEnum functionVersion,

      /**
       * Specify the pagination token that's returned by a previous request to retrieve the next page of results.
       */
      @Optional
      @DisplayName("Marker")
      @Summary("Specify the pagination token that's returned by a previous request to retrieve the next page of results.")
      String marker,

      /**
       * The maximum number of functions to return in the response.
       */
      @Optional
      @DisplayName("Max Items")
      @Summary("The maximum number of functions to return in the response.")
      Integer maxItems,
      // Request Parameters
      /**
       * The available parameters for the single request. It can include parameter request headers, 
       * query parameters or any other request specific parameter.
       */
      @ParameterGroup(name = "Request Parameters")
      NonEntityRequestParameters parameters,
      // Connector overrides
      /**
       * Configuration override parameters applied to invocations for this operation.
       */
      @ParameterGroup(name = "Connector Overrides")
      CustomConfigurationOverrides overrides,
      /* End: Operation parameters */
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // This endpoint has no path placeholders, so nothing is substituted. Every filter and the
    // paging state travel as query parameters.
    final String path = "/2015-03-31/functions";
    // The path is used unchanged. If a placeholder is ever added to it, it needs the same quoted
    // substitution as the single-function operation.
    String requestPath = path;

    // Optional values are converted only when set. String.valueOf on a null Integer would send the
    // literal text "null", so an unset maxItems stays null, while 50 becomes "50". functionVersion
    // is sent as its getValue() string, not as the enum constant name. All four parameters share
    // the MULTIMAP format.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json")
        .addQueryParam("MasterRegion", masterRegion)
        .addQueryParam("FunctionVersion", functionVersion != null ? functionVersion.getValue() : null)
        .addQueryParam("Marker", marker)
        .addQueryParam("MaxItems", maxItems != null ? String.valueOf(maxItems) : null);

    // Only one page is fetched per call. To continue, the caller passes the marker from a previous
    // response back in through the marker parameter.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
