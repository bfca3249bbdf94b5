/*
 * Root type the loader maps the API graph onto; its optional property holds the trigger list read
 * by TriggerVendorExtension.apply.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFProperty;

import java.util.List;

public interface TriggersExtendedRoot {
    @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggersMetadata", required = false)
    List<Trigger> getTriggers();
}
