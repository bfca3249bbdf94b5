package com.garletia.connectors.awslambda.internal.operation;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.awslambda.internal.config.AwsLambdaConfiguration;
import com.garletia.connectors.awslambda.internal.config.CustomConfigurationOverrides;
import com.garletia.connectors.awslambda.internal.metadata.Get20150331FunctionsByFunctionNameOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Returns information about the function or function version, with a link to download the deployment package.
 * <p>
 * Path: /2015-03-31/functions/{FunctionName}
 */
public class Get20150331FunctionsByFunctionNameOperation extends CustomBaseRestOperation {

  /**
   * REST request path URI parameter.
   */
  private static final Pattern FUNCTION_NAME_PATTERN = Pattern.compile("\\{FunctionName}");

  /**
   * REST request query parameter.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Request failures surface with the error types from RequestErrorTypeProvider, and the output
   * type comes from the metadata resolver, so both must stay in step with what this endpoint
   * returns.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Get Function")
  @Summary("Returns information about the function or function version, with a link to download the deployment package that's valid for 1...")
  @MediaType("application/json")
  @OutputResolver(output = Get20150331FunctionsByFunctionNameOutputMetadataResolver.class)
  public void get20150331FunctionsByFunctionName(
      /* Start: Connector configurations and connection */
      @Config AwsLambdaConfiguration config,
      @Connection RestConnection connection,
      /* End: Connector configurations and connection */

      /* Start: Operation parameters */
      // Path
      /**
       * The name of the Lambda function, version, or alias.
       */
      @DisplayName("Function Name")
      @Summary("The name of the Lambda function, version, or alias.")
      String functionName,
      // Query
      /**
       * Specify a version or alias to get details about a published version of the function.
       */
      @Optional
      @DisplayName("Qualifier")
      @Summary("Specify a version or alias to get details about a published version of the function.")
      String qualifier,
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

    // The literal {FunctionName} placeholder must match FUNCTION_NAME_PATTERN exactly, or no
    // substitution happens and the braces are sent unchanged.
    final String path = "/2015-03-31/functions/{FunctionName}";
    // quoteReplacement is needed because replaceAll reads '$' and '\' in a replacement as group
    // references and escapes, so a name holding them would throw or be altered. A null
    // functionName throws NullPointerException here. For "my-fn" this yields
    // "/2015-03-31/functions/my-fn".
    String requestPath = FUNCTION_NAME_PATTERN.matcher(path).replaceAll(Matcher.quoteReplacement(functionName));

    // Qualifier is optional and may be null. It is handed to the builder as given, in the same
    // MULTIMAP format as the other operations.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json")
        .addQueryParam("Qualifier", qualifier);

    // The response reaches the caller through the callback rather than a return value. The
    // overrides supply the response timeout for this request.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
