/*
 * Fetches the calendar and event color definitions with one GET to a fixed path and streams the
 * JSON response back through the completion callback. The path has no identifiers to substitute,
 * so only the query parameters are added before the inherited doRequest sends the request.
 */
package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.GetColorsOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 *  Returns the color definitions for calendars and events.
 */
public class GetColorsOperation
    extends BaseRestOperation
{

    /**
     * Shared static setting, so every colors request uses the same query format.
     */
    private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

    /**
     * Non-blocking: the result is not returned but delivered through the CompletionCallback once
     * doRequest completes.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Colors get")
    @Summary("Returns the color definitions for calendars and events.")
    @MediaType("application/json")
    @OutputResolver(output = GetColorsOutputMetadataResolver.class)
    public void getColors(
        @Config
        RestConfiguration config,
        @Connection
        RestConnection connection,
        @Optional
        @DisplayName("fields")
        @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.")
        String fields,
        @Optional
        @DisplayName("Pretty Print")
        @Summary("Returns response with indentations and line breaks.")
        boolean prettyPrint,
        @Optional
        @DisplayName("Quota User")
        @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
        String quotaUser,
        @ParameterGroup(name = "Request Parameters")
        NonEntityRequestParameters parameters,
        @ParameterGroup(name = "Connector Overrides")
        ConfigurationOverrides overrides,
      
        StreamingHelper streamingHelper,
        CompletionCallback<InputStream, HttpResponseAttributes> wereCallback)
    {
        // The path is constant, so there are no placeholders or pattern replacements, unlike the
        // event operations.
        String requestPath = "/colors";
        // prettyPrint is primitive and so is always sent as true or false; fields and quotaUser
        // are passed as given, including null when they are omitted.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters).setQueryParamFormat(QUERY_PARAM_FORMAT).addHeader("accept", "application/json").addQueryParam("fields",  fields).addQueryParam("prettyPrint",  String.valueOf(prettyPrint)).addQueryParam("quotaUser",  quotaUser);
        // The response timeout is taken from the per-call overrides group.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, wereCallback);
    }

}
