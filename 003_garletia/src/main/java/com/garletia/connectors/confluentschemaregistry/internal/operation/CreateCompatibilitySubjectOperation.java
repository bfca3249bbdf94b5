/*
 * Turns a subject name, a version and a request body into a POST to the registry's compatibility
 * endpoint for that subject version, then hands the reply back through the completion callback.
 * Two precompiled placeholder patterns fill in the path template. A RestRequestBuilder then
 * gathers the base URI, the method, the caller's request parameters, the query format, the headers
 * and the streamed body. The inherited doRequest sends the request, so the method returns nothing
 * and the result reaches the flow only through the callback.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.CreateCompatibilitySubjectInputMetadataResolver;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.CreateCompatibilitySubjectOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class CreateCompatibilitySubjectOperation extends BaseRestOperation {

  /**
   * Compiled once and shared by every call. The braces are escaped because in a regex they would
   * otherwise start a repetition count, so each pattern matches only its literal placeholder text.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile("\\{Subject\\}");
  private static final Pattern VERSION_URI_PARAM_PATTERN = Pattern.compile("\\{Version\\}");

  /**
   * Query parameter format handed to the builder on every request of this operation, so all calls
   * format query parameters the same way.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Test input compatibility against a schema for the given version
   *
   * @param config the configuration object.
   * @param connection the connection object.
   * @param subjectUriParam Subject name.
   * @param versionUriParam Version number (or `latest`).
   * @param createCompatibilitySubjectBody Object containing the message payload for the operation.
   * @param parameters Request parameters.
   * @param overrides Connector overrides.
   * @param streamingHelper DataWeave streaming helper object.
   * @param callback Callback which provides helper method to generate an asynchronous response.
   */
  @org.mule.runtime.extension.api.annotation.error.Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @org.mule.runtime.extension.api.annotation.param.display.DisplayName("Create compatibility subject")
  @org.mule.runtime.extension.api.annotation.param.MediaType(value = "application/vnd.schemaregistry.v1+json")
  @org.mule.runtime.extension.api.annotation.metadata.OutputResolver(output = CreateCompatibilitySubjectOutputMetadataResolver.class)
  public void createCompatibilitySubject(@org.mule.runtime.extension.api.annotation.param.Config RestConfiguration config,
      @org.mule.runtime.extension.api.annotation.param.Connection RestConnection connection,
      @org.mule.runtime.extension.api.annotation.param.display.Summary("Subject name")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Subject") String subjectUriParam,
      @org.mule.runtime.extension.api.annotation.param.display.Summary("Version number (or `latest`)")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Version") String versionUriParam,
      @org.mule.runtime.extension.api.annotation.param.Content(primary = true)@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Body") @org.mule.runtime.extension.api.annotation.metadata.TypeResolver(CreateCompatibilitySubjectInputMetadataResolver.class) TypedValue<InputStream> createCompatibilitySubjectBody,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The {Subject} and {Version} markers here must match the patterns above exactly. If a marker
    // were renamed, replaceAll would find no match and return the path unchanged, leaving the
    // marker in the URL.
    String requestPath = "/compatibility/subjects/{Subject}/versions/{Version}";

    // The encoded subject replaces its marker. For a subject such as orders-value and the version
    // latest, this step and the next give /compatibility/subjects/orders-value/versions/latest.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));
    // Version is a String so the literal latest can be sent as well as a number, and it goes
    // through the same encoding as the subject.
    requestPath = VERSION_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(versionUriParam));

    // The content-type header matches the media type declared on the operation. The body is
    // attached with the streaming type chosen in the connector overrides.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("content-type", "application/vnd.schemaregistry.v1+json")
        .addHeader("accept", "application/vnd.schemaregistry.v1+json")
        .setBody(createCompatibilitySubjectBody, overrides.getStreamingType());

    // The response timeout also comes from the overrides, and the outcome is delivered through the
    // callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
