/*
 * Offers a simple "Create event" operation that takes plain fields instead of a raw JSON body. It
 * assembles the event JSON itself and delegates to the insert-event operation with a fixed set of
 * arguments. The delegate's result is passed back with its HTTP response attributes dropped, so
 * callers get only the response body.
 */
package com.garletia.connectors.googlecalendar.internal.operation.sidecar;

import static com.garletia.connectors.googlecalendar.internal.utils.TransformUtils.toJsonObjectValue;
import static com.garletia.connectors.googlecalendar.internal.utils.TransformUtils.toStringValue;
import static com.garletia.connectors.googlecalendar.internal.utils.TransformUtils.toValue;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectors.googlecalendar.api.metadata.SendUpdatesEnum;
import com.garletia.connectors.googlecalendar.internal.config.GoogleCalendarConfiguration;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsByCalendarIdOutputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.operation.CreateCalendarsEventsByCalendarIdOperation;
import com.garletia.connectors.googlecalendar.internal.operation.sidecar.sampledata.CreateCalendarEventSampleDataProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.sdk.api.annotation.data.sample.SampleData;

public class CreateNewCalendarEventOperation extends BaseRestOperation {

    /**
     * Each field becomes one JSON fragment; fragments that come back empty are dropped, and the
     * rest are joined with ",\n" between "{\n" and "\n}". Attendees are wrapped one per brace and
     * joined inside brackets. For example, emails "a" and "b" give "[{" + toStringValue("email",
     * "a") + "}, {" + toStringValue("email", "b") + "}]". An empty list gives "[]", while a null
     * list passes null both as the count and as the attendees value. The body bytes come from
     * getBytes() without a charset, so the platform default encoding applies.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Create event")
    @Summary("Create an event in Google Calendar")
    @MediaType("application/json")
    @OutputResolver(output = CreateCalendarsEventsByCalendarIdOutputMetadataResolver.class)
    @SampleData(CreateCalendarEventSampleDataProvider.class)
    public void createNewCalendarEvent(@Config GoogleCalendarConfiguration config,
                              @Connection RestConnection connection,
                              @DisplayName("Calendar ID") @Summary("Calendar ID") String calendarId,
                              @DisplayName("Start Time") @Summary("Defines the start time of an event") String startTime,
                              @DisplayName("End Time") @Summary("Defines the end time of an event") String endTime,
                              @Optional @DisplayName("Summary") @Summary("The summary of the event") String summary,
                              @Optional @DisplayName("Description") @Summary("The description of the event") String description,
                              @Optional @DisplayName("Location") @Summary("The location of the event") String location,
                              @Optional @DisplayName("Attendee emails") @Summary("Emails of the attendees") List<String> attendeeEmails,
                              @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                              @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                              StreamingHelper streamingHelper, CompletionCallback<InputStream, Void> callback) {
        // The fixed arguments are passed through unchanged on every call; the attendee count comes
        // from attendeeEmails. The body is the insert request's event: start and end as
        // {"dateTime": ...}, each attendee as {"email": ...}; a field not given is left out.
        new CreateCalendarsEventsByCalendarIdOperation().createCalendarsEventsByCalendarId(config, connection,
                calendarId, SendUpdatesEnum.ALL, true, 1, "", true, attendeeEmails == null ? null : attendeeEmails.size(), "",
                new TypedValue<>(new ByteArrayInputStream(Stream.of(
                    toJsonObjectValue("start", "dateTime", startTime),
                    toJsonObjectValue("end", "dateTime", endTime),
                    toStringValue("summary", summary),
                    toStringValue("description", description),
                    toStringValue("location", location),
                    toValue("attendees", attendeeEmails == null ? null : attendeeEmails.stream()
                        .map(email -> "{" + toStringValue("email", email) + "}").collect(Collectors.joining(", ", "[", "]"))))
                    .filter(StringUtils::isNotEmpty)
                    .collect(Collectors.joining(",\n", "{\n", "\n}")).getBytes()), DataType.JSON_STRING),
                parameters, overrides, streamingHelper, new CompletionCallback<InputStream, HttpResponseAttributes>() {
                    @Override
                    public void success(Result<InputStream, HttpResponseAttributes> result) {
                    	// Only the output stream is forwarded, because this operation declares
                    	// Void attributes and so cannot carry the HttpResponseAttributes.
                    	callback.success(Result.<InputStream, Void>builder()
                                .output(result.getOutput())
                                .build());
                    }
                    @Override
                    public void error(Throwable err) {                        
                    	// Errors from the delegate reach the caller unchanged, so its error types
                    	// still apply.
                    	callback.error(err);
                    }
                });
    }
}
