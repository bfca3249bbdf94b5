package com.garletia.connectivity.datacloud.internal.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Shared ObjectMapper instances for DataCloud serialization/deserialization.
 */
public final class ObjectMappers {

    /**
     * Base mapper with default configuration.
     */
    public static final ObjectMapper DEFAULT = new ObjectMapper();

    /**
     * Lenient mapper: ignores unknown properties, reads enums case-insensitively via toString,
     * and omits null values when writing.
     */
    public static final ObjectMapper OBJECT_MAPPER = JsonMapper.builder()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
            .enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING)
            .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
            .build();

    /**
     * Private and always throwing, so the class is never instantiated, even through reflection.
     * Both mappers are shared by every caller, so changing their configuration affects all
     * DataCloud serialization.
     */
    private ObjectMappers() {
        throw new IllegalStateException("Utility class - do not instantiate");
    }
}
