/*
 * Maps one trigger declaration from the API's extension graph onto an immutable object. It carries
 * display text, the trigger's parameters and its polling setup, which names the request to send
 * and how to extract items from the response. The source location is kept for error reporting.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;

import java.util.List;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TriggerDeclaration")
public class Trigger {

    private final String name;
    private final String summary;
    private final String description;
    private final List<TriggerParameter> parameters;
    private final TriggerPolling triggerPolling;
    private final Location location;

    /**
     * Every field but location comes from an annotated graph property. Location carries no
     * property annotation, so it is supplied separately by the loader.
     */
    public Trigger(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name") String name,
                   @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerSummary") String summary,
                   @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerDescription") String description,
                   @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameters") List<TriggerParameter> parameters,
                   @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerPolling") TriggerPolling triggerPolling,
                   Location location) {
        this.name = name;
        this.summary = summary;
        this.description = description;
        this.parameters = parameters;
        this.triggerPolling = triggerPolling;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public TriggerPolling getTriggerPolling() {
        return triggerPolling;
    }

    public List<TriggerParameter> getParameters() {
        return parameters;
    }

    public Location getLocation() {
        return location;
    }
}
