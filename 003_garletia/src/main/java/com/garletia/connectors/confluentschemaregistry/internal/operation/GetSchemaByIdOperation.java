/*
 * Fetches one schema by its registry-wide id with a GET to /schemas/ids/{Id} and returns the reply
 * through the completion callback. A precompiled pattern substitutes the id into the path. The
 * builder adds an accept header for the registry's vendor media type. The inherited doRequest then
 * sends the request with the response timeout from the overrides.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.GetSchemaByIdOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class GetSchemaByIdOperation extends BaseRestOperation {

  /**
   * Matches the literal {Id} marker, with the braces escaped so the regex does not read them as a
   * quantifier.
   */
  private static final Pattern ID_URI_PARAM_PATTERN = Pattern.compile("\\{Id\\}");

  /**
   * The query format is set on the builder for every call of this operation.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Fetch a schema by its globally unique id
   *
   * @param config the configuration object.
   * @param connection the connection object.
   * @param idUriParam Globally unique id.
   * @param parameters Request parameters.
   * @param overrides Connector overrides.
   * @param streamingHelper DataWeave streaming helper object.
   * @param callback Callback which provides helper method to generate an asynchronous response.
   */
  @org.mule.runtime.extension.api.annotation.error.Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @org.mule.runtime.extension.api.annotation.param.display.DisplayName("Get schema by id")
  @org.mule.runtime.extension.api.annotation.param.display.Summary("Fetch a schema by globally unique id")
  @org.mule.runtime.extension.api.annotation.param.MediaType(value = "application/vnd.schemaregistry.v1+json")
  @org.mule.runtime.extension.api.annotation.metadata.OutputResolver(output = GetSchemaByIdOutputMetadataResolver.class)
  public void getSchemaById(@org.mule.runtime.extension.api.annotation.param.Config RestConfiguration config,
      @org.mule.runtime.extension.api.annotation.param.Connection RestConnection connection,
      @org.mule.runtime.extension.api.annotation.param.display.Summary("Globally unique id")@org.mule.runtime.extension.api.annotation.param.display.DisplayName("Id") String idUriParam,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Template with a single marker that must match the pattern above exactly.
    String requestPath = "/schemas/ids/{Id}";

    // The id is a String rather than a number, and its text becomes the replacement as given, so
    // the id 42 gives /schemas/ids/42.
    requestPath = ID_URI_PARAM_PATTERN.matcher(requestPath).replaceAll(idUriParam);

    // GET request with only an accept header and no body attached, even though the entity request
    // parameter group is used.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/vnd.schemaregistry.v1+json");

    // The response timeout comes from the overrides, and the fetched schema arrives through the
    // callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
