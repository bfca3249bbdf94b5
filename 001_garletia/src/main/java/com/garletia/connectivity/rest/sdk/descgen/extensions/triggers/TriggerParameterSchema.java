/*
 * Schema of a trigger parameter: a mandatory primitive type plus an optional list of allowed
 * values and an optional date format. The optional parts are stored as possibly null and handed
 * out wrapped in Optional.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;

import java.util.List;
import java.util.Optional;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TriggerParameterSchema")
public class TriggerParameterSchema {

    private final TriggerParameterSchemaType type;
    private final List<String> schemaEnum;
    private final TriggerParameterSchemaFormat format;

    public TriggerParameterSchema(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameterSchemaType") TriggerParameterSchemaType type,
                                  @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameterSchemaEnum", required = false) List<String> schemaEnum,
                                  @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerParameterSchemaFormat", required = false) TriggerParameterSchemaFormat format) {
        this.type = type;
        this.schemaEnum = schemaEnum;
        this.format = format;
    }

    public TriggerParameterSchemaType getType() {
        return type;
    }

    /**
     * Empty when the declaration lists no allowed values.
     */
    public Optional<List<String>> getSchemaEnum() {
        return Optional.ofNullable(schemaEnum);
    }

    /**
     * Empty when no format is given.
     */
    public Optional<TriggerParameterSchemaFormat> getFormat() {
        return Optional.ofNullable(format);
    }
}
