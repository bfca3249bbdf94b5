/*
 * Sends an HTTP GET listing what is stored under one subject's versions path, using the subject as
 * the single path value. The subject is encoded into a fixed template. The path is then joined
 * with the connection's base URI, the caller's request parameters and an accept header inside a
 * RestRequestBuilder. The inherited doRequest runs that builder with the configuration, the
 * connection and a response timeout from the overrides group. The response body and HTTP
 * attributes are handed back only through the completion callback.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.GetSubjectVersionsOutputMetadataResolver;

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
 * Operation class for Get Subject Versions operation for `/subjects/{Subject}/versions`.
 */
public class GetSubjectVersionsOperation extends BaseRestOperation {
  
  /**
   * Pattern.quote makes the braces match literally instead of acting as a regex repetition count;
   * compiled once for the class.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile(Pattern.quote("{Subject}"));
  /**
   * Query format applied to every builder this class creates.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  
  /**
   * Invokes HTTP GET for path `/subjects/{Subject}/versions`, returning a compatible output for its response.
   */
  @Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @MediaType("application/vnd.schemaregistry.v1+json")
  @OutputResolver(output = GetSubjectVersionsOutputMetadataResolver.class)
  @DisplayName("Get subject versions")
  @Summary("Get a list of versions registered under the specified subject")
  public void getSubjectVersions(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Subject") String subjectUriParam,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    
    // The template contains the placeholder once, so only one substitution happens. With subject
    // orders the path becomes /subjects/orders/versions.
    String requestPath = "/subjects/{Subject}/versions";
    // The subject is passed through RestRequestBuilder.encodePathSegment before substitution.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));
    
    // The connection supplies the base URI and the request-parameter group goes to the builder.
    // The accept header repeats the method's @MediaType value.
    RestRequestBuilder builder = new RestRequestBuilder(
        connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      
      .addHeader("accept", "application/vnd.schemaregistry.v1+json");
    
    // The response timeout is read from the overrides on each call. Since the method is void, the
    // outcome arrives through the callback.
    doRequest(
        config,
        connection,
        builder,
        overrides.getResponseTimeoutAsMillis(),
        streamingHelper,
        callback);
  }
}
