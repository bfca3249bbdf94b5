package com.garletia.connectors.confluentschemaregistry.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.ConfluentSchemaRegistryErrorTypeProvider;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.RegisterSchemaForSubjectInputMetadataResolver;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.RegisterSchemaForSubjectOutputMetadataResolver;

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
 * Operation to allow making a call to the connected system. Remember that the
 * connector should be agnostic to how the called system's endpoint is
 * implemented, so the operation should simply translate some input data into an
 * HTTP request, send it to the endpoint, and then send the response back to the
 * flow.
 */
public class RegisterSchemaForSubjectOperation extends BaseRestOperation {

  /**
   * Compiled once and shared by every call. The opening brace is escaped because it would
   * otherwise start a regex quantifier. It matches only the exact, case-sensitive text
   * "{Subject}".
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile("\\{Subject}");
  /**
   * Every request this operation sends uses the same query parameter format.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Register a new schema under the specified subject
   */
  @Throws({ConfluentSchemaRegistryErrorTypeProvider.class})
  @DisplayName("Register schema for subject")
  @Summary("Register a new schema under the specified subject")
  @MediaType("application/vnd.schemaregistry.v1+json")
  @OutputResolver(output = RegisterSchemaForSubjectOutputMetadataResolver.class)
  public void registerSchemaForSubject(@Config RestConfiguration config, 
                  @Connection RestConnection connection, 
                  @DisplayName("Subject") String subjectUriParam,
                  @Content(primary = true) @DisplayName("Body") @TypeResolver(RegisterSchemaForSubjectInputMetadataResolver.class) TypedValue<InputStream> registerSchemaForSubjectBody,
                  @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                  @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback
  ) {
    // The "{Subject}" placeholder must match SUBJECT_URI_PARAM_PATTERN exactly, or the subject is
    // never substituted into the path.
    String requestPath = "/subjects/{Subject}/versions";
    // The subject is percent-encoded as one path segment, so a backslash, dollar sign or slash in it
    // stays part of the subject. A null subject throws here. For example, "orders-value" gives
    // "/subjects/orders-value/versions".
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath)
      .replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));

    // The request body is sent as this vendor JSON type, and the same type is requested back. This
    // matches the @MediaType declared on the operation's output.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("content-type", "application/vnd.schemaregistry.v1+json")
      .addHeader("accept", "application/vnd.schemaregistry.v1+json")
      .setBody(registerSchemaForSubjectBody, overrides.getStreamingType());

    // The operation returns nothing itself. The response or failure reaches the flow only through
    // the callback, with the response timeout taken from the per-call overrides.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
