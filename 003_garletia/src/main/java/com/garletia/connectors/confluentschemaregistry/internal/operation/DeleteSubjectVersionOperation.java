/*
 * Sends an HTTP DELETE that removes a single version of a subject's schema, with the result passed
 * back through the completion callback. Subject and version are each encoded and substituted into
 * the path template in turn. The permanent flag is always added as a query parameter. The
 * inherited doRequest then performs the call using the response timeout from the connector
 * overrides.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.DeleteSubjectVersionOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class DeleteSubjectVersionOperation extends BaseRestOperation {

  /**
   * One literal-marker pattern per path variable, each compiled once and reused across calls.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile("\\{Subject\\}");
  private static final Pattern VERSION_URI_PARAM_PATTERN = Pattern.compile("\\{Version\\}");

  /**
   * The query format is applied to the builder on every call of this operation.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Deletes a specific version of the schema registered under this subject
   *
   * @param config the configuration object.
   * @param connection the connection object.
   * @param subjectUriParam Subject name.
   * @param versionUriParam Version number.
   * @param permanentQueryParam Whether to delete the subject version permanently.
   * @param parameters Request parameters.
   * @param overrides Connector overrides.
   * @param streamingHelper DataWeave streaming helper object.
   * @param callback Callback which provides helper method to generate an asynchronous response.
   */
  @org.mule.runtime.extension.api.annotation.error.Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @org.mule.runtime.extension.api.annotation.param.display.DisplayName("Delete subject version")
  @org.mule.runtime.extension.api.annotation.param.display.Summary("Delete a specific version of a subject")
  @org.mule.runtime.extension.api.annotation.param.MediaType(value = "application/vnd.schemaregistry.v1+json")
  @org.mule.runtime.extension.api.annotation.metadata.OutputResolver(output = DeleteSubjectVersionOutputMetadataResolver.class)
  public void deleteSubjectVersion(@org.mule.runtime.extension.api.annotation.param.Config RestConfiguration config,
      @org.mule.runtime.extension.api.annotation.param.Connection RestConnection connection,
      @org.mule.runtime.extension.api.annotation.param.display.Summary("Subject name")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Subject") String subjectUriParam,
      @org.mule.runtime.extension.api.annotation.param.display.Summary("Version number")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Version") String versionUriParam,
      @org.mule.runtime.extension.api.annotation.param.Optional @org.mule.runtime.extension.api.annotation.param.display.Summary("Delete subject permanently")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Permanent") boolean permanentQueryParam,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Both markers must be replaced before the builder receives the path, otherwise a literal
    // marker segment would be sent.
    String requestPath = "/subjects/{Subject}/versions/{Version}";

    // The subject is substituted first. For example, subject orders-value and version 3 yield
    // /subjects/orders-value/versions/3 after the next step.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));
    // Version is a String, so the caller's text is percent-encoded before it is placed into the path.
    requestPath = VERSION_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(versionUriParam));

    // This DELETE has no body, so only the accept header is set and the non-entity parameter group
    // is used.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.DELETE, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/vnd.schemaregistry.v1+json")
        .addQueryParam("permanent", String.valueOf(permanentQueryParam));

    // Hands off to the shared request logic, and the reply arrives on the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
