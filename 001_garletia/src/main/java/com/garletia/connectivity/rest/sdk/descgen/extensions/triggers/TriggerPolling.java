/*
 * Ties a trigger's polling request to the extraction that reads its response, and keeps the
 * declaration's source location.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TriggerPolling")
public class TriggerPolling {

    private final TriggerPollingRequest triggerPollingRequest;
    private final TriggerExtraction triggerExtraction;
    private final Location location;

    /**
     * Request and extraction come from graph properties; location is supplied separately.
     */
    public TriggerPolling(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerPollingRequest") TriggerPollingRequest triggerPollingRequest,
                          @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerExtraction") TriggerExtraction triggerExtraction,
                          Location location) {
        this.triggerPollingRequest = triggerPollingRequest;
        this.triggerExtraction = triggerExtraction;
        this.location = location;
    }

    public TriggerPollingRequest getTriggerPollingRequest() {
        return triggerPollingRequest;
    }

    public TriggerExtraction getTriggerExtraction() {
        return triggerExtraction;
    }

    public Location getLocation() {
        return this.location;
    }
}
