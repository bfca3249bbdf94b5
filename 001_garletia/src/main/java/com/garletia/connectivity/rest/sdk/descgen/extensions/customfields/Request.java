/*
 * The request part of a dynamic schema: the operationId of the API operation to call and the
 * arguments bound to that operation's parameters. The operationId arrives as a located value, so
 * its location is stored apart from the whole request's location. This lets an unknown operationId
 * be reported at its exact position.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.customfields;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.LocatedValue;
import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Argument;

import java.util.List;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#Request")
public class Request {
    private final String operationId;
    private final List<Argument> arguments;

    private final Location location;
    private final Location operationIdLocation;

    /**
     * Splits the located operationId into its value and its location; the argument list and the
     * request's location are stored as given.
     */
    public Request(@AMFProperty("http://a.ml/vocabularies/apiContract#operationId") LocatedValue<String> operationIdWithLocation,
            @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#arguments") List<Argument> arguments, Location location) {
        this.operationId = operationIdWithLocation.getValue();
        this.operationIdLocation = operationIdWithLocation.getLocation();
        this.arguments = arguments;
        this.location = location;
    }

    public String getOperationId() {
        return operationId;
    }

    public Location getOperationIdLocation() {
        return operationIdLocation;
    }

    public List<Argument> getArguments() {
        return arguments;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "{" +
                "operationId='" + operationId + '\'' +
                ", arguments=" + arguments +
                '}';
    }
}
