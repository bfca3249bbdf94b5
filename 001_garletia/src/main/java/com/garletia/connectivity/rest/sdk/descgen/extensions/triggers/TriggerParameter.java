/*
 * Maps one user-facing trigger parameter from the graph: its name, optional display name and
 * description, whether it is required, and its schema. A missing required flag is stored as false,
 * so callers always get a plain boolean.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;

import java.util.Optional;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TriggerParameter")
public class TriggerParameter {

    private final String name;
    private final String displayName;
    private final String description;
    private final TriggerParameterSchema triggerParameterSchema;
    private final boolean required;

    /**
     * Only name and schema are mandatory properties; the other three are declared with required =
     * false and may arrive as null.
     */
    public TriggerParameter(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name") String name,
                     @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameterDisplayName", required = false) String displayName,
                     @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameterDescription", required = false) String description,
                     @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameterRequired", required = false) Boolean required,
                     @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameterSchema") TriggerParameterSchema triggerParameterSchema) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.triggerParameterSchema = triggerParameterSchema;
        // An absent flag means the parameter is optional.
        this.required = Optional.ofNullable(required).orElse(false);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public TriggerParameterSchema getTriggerParameterSchema() {
        return triggerParameterSchema;
    }

    public boolean isRequired() {
        return required;
    }
}
