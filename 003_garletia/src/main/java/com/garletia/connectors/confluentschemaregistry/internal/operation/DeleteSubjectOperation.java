/*
 * Issues an HTTP DELETE for one subject, asking the registry to remove the schema versions under
 * it, and returns the reply through the completion callback. The subject is encoded into the path,
 * and the permanent flag always becomes a query parameter. Only an accept header is set because
 * the request carries no body. Sending and response handling are left to the inherited doRequest.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.DeleteSubjectOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class DeleteSubjectOperation extends BaseRestOperation {

  /**
   * Matches the literal {Subject} marker in the path template. It is compiled once per class
   * rather than on each call.
   */
  private static final Pattern SUBJECT_URI_PARAM_PATTERN = Pattern.compile("\\{Subject\\}");

  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Deletes all schema versions under the specified subject.
   *
   * @param config the configuration object.
   * @param connection the connection object.
   * @param subjectUriParam Subject name.
   * @param permanentQueryParam Whether to delete the subject permanently.
   * @param parameters Request parameters.
   * @param overrides Connector overrides.
   * @param streamingHelper DataWeave streaming helper object.
   * @param callback Callback which provides helper method to generate an asynchronous response.
   */
  @org.mule.runtime.extension.api.annotation.error.Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @org.mule.runtime.extension.api.annotation.param.display.DisplayName("Delete subject")
  @org.mule.runtime.extension.api.annotation.param.display.Summary("Delete all schema versions under the subject")
  @org.mule.runtime.extension.api.annotation.param.MediaType(value = "application/vnd.schemaregistry.v1+json")
  @org.mule.runtime.extension.api.annotation.metadata.OutputResolver(output = DeleteSubjectOutputMetadataResolver.class)
  public void deleteSubject(@org.mule.runtime.extension.api.annotation.param.Config RestConfiguration config,
      @org.mule.runtime.extension.api.annotation.param.Connection RestConnection connection,
      @org.mule.runtime.extension.api.annotation.param.display.Summary("Subject name")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Subject") String subjectUriParam,
      @org.mule.runtime.extension.api.annotation.param.Optional @org.mule.runtime.extension.api.annotation.param.display.Summary("Delete subject permanently")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Permanent") boolean permanentQueryParam,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Single-segment template in which the subject is the only variable part.
    String requestPath = "/subjects/{Subject}";

    // For the subject orders-value the path becomes /subjects/orders-value.
    requestPath = SUBJECT_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(subjectUriParam));

    // NonEntityRequestParameters fits this DELETE without a body, and no content-type header is
    // added since nothing is sent.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.DELETE, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/vnd.schemaregistry.v1+json")
        .addQueryParam("permanent", String.valueOf(permanentQueryParam));

    // The response timeout comes from the connector overrides, and the outcome reaches the caller
    // only through the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
