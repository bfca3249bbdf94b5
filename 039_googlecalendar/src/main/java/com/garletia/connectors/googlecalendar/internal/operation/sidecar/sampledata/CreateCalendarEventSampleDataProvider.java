/*
 * Produces sample output for the create-event operation by reading real events from the configured
 * calendar. It lists that calendar's events, uses a DataWeave script to keep a random event's id,
 * status and created fields, and returns the result as a JSON stream. An unauthorized response
 * becomes AccessTokenExpiredException, and any other request failure becomes a
 * SampleDataException.
 */
package com.garletia.connectors.googlecalendar.internal.operation.sidecar.sampledata;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestException;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.adapter.SdkResultAdapter;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.config.GoogleCalendarConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.inject.Inject;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

public class CreateCalendarEventSampleDataProvider implements SampleDataProvider<InputStream, Void> {
	
	@Connection
	private RestConnection connection;

	@Config
	private GoogleCalendarConfiguration config;

	@Inject
	private ExpressionLanguage expressionLanguage;
	
	@Parameter
	private String calendarId;
	
	/**
	 * The script picks one random index in the response's "items" array and keeps only three
	 * fields of that event.
	 */
	private static String DW_EXPRESSION =  "%dw 2.0\n" + 
			"output application/json\n" + 
			"var event = payload.items[randomInt(sizeOf(payload.items))]\n" + 
			"---\n" + 
			"{\n" + 
			"    id : event.id,\n" + 
			"    status : event.status,\n" + 
			"    created : event.created\n" + 
			"}";


	@Override
	public String getId() {
		// The id is the simple class name, "CreateCalendarEventSampleDataProvider".
		return getClass().getSimpleName();
	}

	@Override
	public Result<InputStream, Void> getSample() throws SampleDataException {
		try {

			// calendarId is percent-encoded as one path segment.
			String requestPath = String.format("/calendars/%s/events", RestRequestBuilder.encodePathSegment(calendarId));
			
	        // A GET with default request parameters and a JSON accept header. The response body is
	        // consumed fully into a String before the script runs.
	        Result<String, HttpResponseAttributes> response = SdkResultAdapter.from(RequestStreamingUtils.doRequestAndConsumeString(
	                connection,
	                config,
	                    new RestRequestBuilder(connection.getBaseUri(), requestPath , HttpConstants.Method.GET,
	                            new EntityRequestParameters())
	                            .addHeader("accept", "application/json"), MediaType.APPLICATION_JSON));

	        String singleEvent = response.getOutput();
	        
	        // Reduce the event list to a single random event with a few fields
	        if(DW_EXPRESSION != null) {
	            // The raw response text is bound with a JSON type so the script can navigate
	            // payload.items.
	            BindingContext bindingContext = BindingContext.builder()
	                    .addBinding("payload", new TypedValue(
	                    		singleEvent, DataType.JSON_STRING))
	                    .build();
	            // toString on the evaluated result yields the script's JSON output as text.
	            singleEvent = expressionLanguage.evaluate(DW_EXPRESSION, bindingContext)
	                    .getValue().toString();
	            if(singleEvent == null) {
	            	throw new SampleDataException("No data available", "NO_DATA_AVAILABLE");
	            }
	        }

			return Result.<InputStream, Void>builder()
					.output(new ByteArrayInputStream(singleEvent.getBytes())).build();

		} catch (RequestException e) {
			// UNAUTHORIZED is the only error mapped to AccessTokenExpiredException. Every other
			// RequestException is wrapped with the "CONNECTION_FAILURE" code and keeps its cause.
			// Exceptions of other types are not caught here and propagate.
			if (e.getType() == RestError.UNAUTHORIZED) {
				throw new AccessTokenExpiredException();
			} else {
				throw new SampleDataException("Failed to get sample data", "CONNECTION_FAILURE", e);
			}
		}
	}

}
