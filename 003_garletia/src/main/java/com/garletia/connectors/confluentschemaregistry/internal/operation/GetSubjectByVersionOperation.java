/*
 * Sends an HTTP GET that reads one version of a subject, addressed by subject and version path
 * values. Both values are substituted into a fixed template after path-segment encoding. The
 * result is then combined with the connection's base URI, the caller's request parameters and an
 * accept header in a RestRequestBuilder. The inherited doRequest runs the request using the
 * configuration, the connection and a response timeout taken from the overrides group. The
 * response stream and its HTTP attributes come back only through the completion callback, since
 * the method itself is void.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.GetSubjectByVersionOutputMetadataResolver;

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
 * Operation class for Get Subject by Version operation for `/subjects/{Subject}/versions/{Version}`.
 */
public class GetSubjectByVersionOperation extends BaseRestOperation {
  
  /**
   * Pattern.quote turns the braces into literal characters; in a bare regex an opening brace
   * begins a repetition count.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile(Pattern.quote("{Subject}"));
  /**
   * Literal matcher for the version placeholder, built once when the class loads.
   */
  private static final Pattern VERSION_URI_PARAM_PATTERN = Pattern.compile(Pattern.quote("{Version}"));
  /**
   * Query format applied to each builder created here through setQueryParamFormat.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  
  /**
   * Invokes HTTP GET for path `/subjects/{Subject}/versions/{Version}`, returning a compatible output for its response.
   */
  @Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @MediaType("application/vnd.schemaregistry.v1+json")
  @OutputResolver(output = GetSubjectByVersionOutputMetadataResolver.class)
  @DisplayName("Get subject by version")
  @Summary("Get a specific version of the schema registered under this subject")
  public void getSubjectByVersion(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @DisplayName("Subject") @Summary("Subject name") final String subjectUriParam,
    @DisplayName("Version") @Summary("Version number (or `latest`)") final String versionUriParam,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    
    // The template holds each placeholder once, so each replaceAll performs a single substitution.
    String requestPath = "/subjects/{Subject}/versions/{Version}";
    // The subject is passed through RestRequestBuilder.encodePathSegment before it is placed in
    // the path.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));
    // The version also goes through encodePathSegment. With subject orders and version 3 the path
    // becomes /subjects/orders/versions/3.
    requestPath = VERSION_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(versionUriParam));
    
    // The base URI comes from the connection, and the request-parameter group is handed to the
    // builder. The accept value equals the @MediaType the method declares.
    RestRequestBuilder builder = new RestRequestBuilder(
        connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      
      .addHeader("accept", "application/vnd.schemaregistry.v1+json");
    
    // The response timeout is read from the overrides on every call. The outcome is delivered
    // through the callback, not as a return value.
    doRequest(
        config,
        connection,
        builder,
        overrides.getResponseTimeoutAsMillis(),
        streamingHelper,
        callback);
  }
}
