/*
 * Sends an HTTP GET to the config path of one subject, taking the subject as its only path value.
 * The subject is encoded and substituted into a fixed template. The resulting path, the
 * connection's base URI, the caller's request parameters and a JSON accept header then go into a
 * RestRequestBuilder. The inherited doRequest executes it with the configuration, the connection
 * and a per-call timeout from the overrides group. The response stream and attributes reach the
 * caller only through the completion callback.
 */
package com.garletia.connectors.confluentschemaregistry.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.ConfluentSchemaRegistryErrorTypeProvider;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.GetSubjectConfigOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Operation class for Get Subject Config operation for `/config/{Subject}`.
 */
public class GetSubjectConfigOperation extends BaseRestOperation {
  
  /**
   * Quoting keeps the braces literal, because an unquoted opening brace would be read as a regex
   * repetition count.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile(Pattern.quote("{Subject}"));
  /**
   * Shared query format set on the builder of every call.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  
  /**
   * Invokes HTTP GET for path `/config/{Subject}`, returning a compatible output for its response.
   */
  @Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @MediaType("application/json")
  @OutputResolver(output = GetSubjectConfigOutputMetadataResolver.class)
  @DisplayName("Get subject config")
  @Summary("Get the subject config")
  public void getSubjectConfig(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Subject") @Summary("Subject name") final String subjectUriParam,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    
    // The placeholder occurs once, so replaceAll makes a single substitution; with subject orders
    // the path becomes /config/orders.
    String requestPath = "/config/{Subject}";
    // The subject is passed through RestRequestBuilder.encodePathSegment before it replaces the
    // placeholder.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));
    
    // This operation accepts plain application/json, unlike the vnd.schemaregistry media type used
    // by the subject lookups, and the header agrees with the method's @MediaType.
    RestRequestBuilder builder = new RestRequestBuilder(
        connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      
      .addHeader("accept", "application/json");
    
    // The timeout is taken from the Connector Overrides group per call. The result reaches the
    // flow through the callback, because the method returns void.
    doRequest(
        config,
        connection,
        builder,
        overrides.getResponseTimeoutAsMillis(),
        streamingHelper,
        callback);
  }
}
