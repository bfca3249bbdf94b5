/*
 * Sends an HTTP GET to the schema path of one subject version, taking the subject and version as
 * path values. The method fills a fixed path template, then hands that path, the connection's base
 * URI, the caller's request parameters and an accept header to a RestRequestBuilder. The inherited
 * doRequest executes that builder with the configuration, the connection and a per-call response
 * timeout. Nothing is returned directly: the response body stream and its HTTP attributes reach
 * the caller only through the completion callback. The compiled placeholder patterns and the query
 * format are static, so every call shares them.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.GetSchemaForSubjectVersionOutputMetadataResolver;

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
 * Operation class for Get Schema for Subject Version operation for `/subjects/{Subject}/versions/{Version}/schema`.
 */
public class GetSchemaForSubjectVersionOperation extends BaseRestOperation {
  
  /**
   * Pattern.quote makes the braces literal; unquoted, an opening brace starts a regex repetition
   * count, so the placeholder text would not be matched as plain characters.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile(Pattern.quote("{Subject}"));
  /**
   * Version placeholder, matched literally in the same way and compiled once per class rather than
   * on every call.
   */
  private static final Pattern VERSION_URI_PARAM_PATTERN = Pattern.compile(Pattern.quote("{Version}"));
  /**
   * Query parameter layout given to every builder this class creates, through setQueryParamFormat.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  
  /**
   * Invokes HTTP GET for path `/subjects/{Subject}/versions/{Version}/schema`, returning a compatible output for its response.
   */
  @Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @MediaType("application/vnd.schemaregistry.v1+json")
  @OutputResolver(output = GetSchemaForSubjectVersionOutputMetadataResolver.class)
  @DisplayName("Get schema for subject version")
  @Summary("Get the avro schema for the specified version of this subject. The unescaped schema only is returned.")
  public void getSchemaForSubjectVersion(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Subject") @Summary("Subject name") final String subjectUriParam,
    @DisplayName("Version") @Summary("Version number (or `latest`)") final String versionUriParam,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    
    // Each placeholder occurs once in this template, so each replaceAll below makes exactly one
    // substitution.
    String requestPath = "/subjects/{Subject}/versions/{Version}/schema";
    // The subject is run through RestRequestBuilder.encodePathSegment before it replaces its
    // placeholder.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));
    // Worked example: with subject orders and version 3, the two replacements give
    // /subjects/orders/versions/3/schema.
    requestPath = VERSION_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(versionUriParam);
    
    // The filled path is joined to the connection's base URI, and the request-parameter group goes
    // to the builder as well. The accept value matches the @MediaType declared on the method.
    RestRequestBuilder builder = new RestRequestBuilder(
        connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      
      .addHeader("accept", "application/vnd.schemaregistry.v1+json");
    
    // The timeout comes from the Connector Overrides group on each call. The method is void, so
    // the response stream and attributes reach the flow only through the callback passed here.
    doRequest(
        config,
        connection,
        builder,
        overrides.getResponseTimeoutAsMillis(),
        streamingHelper,
        callback);
  }
}
