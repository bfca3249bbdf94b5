/*
 * Sends an HTTP POST to one subject's path, carrying a caller-supplied body, and returns whatever
 * the service answers. The subject is encoded into a fixed template, and the request is built in a
 * RestRequestBuilder. The builder holds the path, the connection's base URI, the caller's request
 * parameters, content-type and accept headers, and the body. The inherited doRequest then runs it
 * with the configuration, the connection and a per-call timeout. Unlike the GET operations, this
 * one takes the entity form of the request-parameter group and a streaming type from the
 * overrides. The response stream and attributes come back only through the completion callback.
 */
package com.garletia.connectors.confluentschemaregistry.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.ConfluentSchemaRegistryErrorTypeProvider;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.IsSchemaRegisteredInputMetadataResolver;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.IsSchemaRegisteredOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Operation class for Is Schema Registered operation for `/subjects/{Subject}`.
 */
public class IsSchemaRegisteredOperation extends BaseRestOperation {
  
  /**
   * Quoting makes the braces literal, since an unquoted opening brace would start a regex
   * repetition count.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile(Pattern.quote("{Subject}"));
  /**
   * Query format set on the builder of every call.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  
  /**
   * Invokes HTTP POST for path `/subjects/{Subject}`, returning a compatible output for its response.
   */
  @Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @MediaType("application/json")
  @OutputResolver(output = IsSchemaRegisteredOutputMetadataResolver.class)
  @DisplayName("Is schema registered")
  @Summary("Check if a schema is registered under the subject")
  public void isSchemaRegistered(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Subject") @Summary("Subject name") final String subjectUriParam,
    @Content(primary = true) @DisplayName("Body") @TypeResolver(IsSchemaRegisteredInputMetadataResolver.class) TypedValue<InputStream> isSchemaRegisteredBody,
    @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    
    // The single placeholder means one substitution. With subject orders the path becomes
    // /subjects/orders.
    String requestPath = "/subjects/{Subject}";
    // The placeholder always matches, so a null subject throws NullPointerException before the
    // body is touched. The subject is percent-encoded as one path segment.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath)
      .replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));
    
    // The body is declared as the vnd.schemaregistry media type, while the accept header and the
    // method's @MediaType are plain application/json. setBody takes the streaming type from the
    // overrides group, so each call controls how the body stream is sent.
    RestRequestBuilder builder = new RestRequestBuilder(
        connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("content-type", "application/vnd.schemaregistry.v1+json")
      .addHeader("accept", "application/json")
      .setBody(isSchemaRegisteredBody, overrides.getStreamingType());
    
    // The timeout comes from the overrides on every call. The method returns void, so the response
    // reaches the flow only through the callback.
    doRequest(
        config,
        connection,
        builder,
        overrides.getResponseTimeoutAsMillis(),
        streamingHelper,
        callback);
  }
}
