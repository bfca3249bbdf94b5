/*
 * Maps the request a trigger sends when polling: the ID of an existing API operation to call, the
 * arguments to pass, and two source locations. It splits the located operation ID into its value
 * and its own position, so callers can report a bad ID at the ID itself rather than at the whole
 * request, as the pagination check does with its base reference.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.LocatedValue;
import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Argument;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TriggerPollingRequest")
public class TriggerPollingRequest {

    private final String operationId;
    private final List<Argument> triggerArguments;
    private final Location location;
    private final Location operationIdLocation;

    public TriggerPollingRequest(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerPollingRequestOperationId") LocatedValue<String> operationIdWithValue,
                                 @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerArguments") List<Argument> arguments,
                                 Location location) {
        // Unpacks the located value so the ID and its position can be read separately.
        this.operationId = operationIdWithValue.getValue();
        this.operationIdLocation = operationIdWithValue.getLocation();
        this.triggerArguments = arguments;
        this.location = location;
    }

    /**
     * Declared not null; it is taken straight from the mapped property value.
     */
    public @NotNull String getOperationId() {
        return operationId;
    }

    public List<Argument> getTriggerArguments() {
        return triggerArguments;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Position of the operation ID itself, narrower than the whole request's location.
     */
    public Location getOperationIdLocation() {
        return operationIdLocation;
    }
}
