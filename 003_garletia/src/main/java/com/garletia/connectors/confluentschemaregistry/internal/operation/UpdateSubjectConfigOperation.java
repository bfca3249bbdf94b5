package com.garletia.connectors.confluentschemaregistry.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.ConfluentSchemaRegistryErrorTypeProvider;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.UpdateSubjectConfigInputMetadataResolver;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.UpdateSubjectConfigOutputMetadataResolver;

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
public class UpdateSubjectConfigOperation extends BaseRestOperation {

  /**
   * Compiled once and reused across calls. The brace is escaped so it is not read as a quantifier.
   * It matches only the exact, case-sensitive text "{Subject}".
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile("\\{Subject}");
  /**
   * This constant is static, so every call of this operation shares one query parameter format.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Update the subject config
   */
  @Throws({ConfluentSchemaRegistryErrorTypeProvider.class})
  @DisplayName("Update subject config")
  @Summary("Update the subject config")
  @MediaType("application/json")
  @OutputResolver(output = UpdateSubjectConfigOutputMetadataResolver.class)
  public void updateSubjectConfig(@Config RestConfiguration config, 
                  @Connection RestConnection connection, 
                  @org.mule.runtime.extension.api.annotation.param.display.DisplayName("Subject") @Summary("Subject name") String subjectUriParam,
                  @Content(primary = true) @DisplayName("Body") @TypeResolver(UpdateSubjectConfigInputMetadataResolver.class) TypedValue<InputStream> updateSubjectConfigBody,
                  @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                  @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback
  ) {
    // Unlike "/config", this path targets one subject. Its "{Subject}" placeholder must match
    // SUBJECT_URI_PARAM_PATTERN exactly.
    String requestPath = "/config/{Subject}";
    // The subject is URL-encoded as one path segment and inserted literally, so a backslash, dollar
    // sign or slash in it stays part of the subject. A null subject throws. For example,
    // "orders-value" gives "/config/orders-value".
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));

    // This is a PUT with a plain JSON body and accept header, matching the @MediaType on the
    // output. The body stream is sent using the overrides' streaming type.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.PUT, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("content-type", "application/json")
      .addHeader("accept", "application/json")
      .setBody(updateSubjectConfigBody, overrides.getStreamingType());

    // Results and failures reach the flow only through the callback. The response timeout comes
    // from the per-call overrides.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
