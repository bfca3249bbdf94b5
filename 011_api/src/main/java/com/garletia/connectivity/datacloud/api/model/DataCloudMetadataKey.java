/*
 * Lists Data Cloud metadata keys, each holding the exact string returned by getKey; the strings
 * mix capitalisation styles, so they must be matched as spelled.
 */
package com.garletia.connectivity.datacloud.api.model;

import lombok.Getter;

public enum DataCloudMetadataKey {
    DC_EXTRACT_ATTRIBUTE("DataCloudExtractAttribute"),
    DC_SEMANTIC_TERMS("dataCloudSemanticTerms"),
    IGNORE("Ignore"),
    SECURE("Secure"),
    PATTERN("Pattern"),
    MASKED("Masked"),
    PLACEHOLDER("Placeholder"),
    ACCESS_CHECK("AccessCheck"),
    FIELD_ORDER("FieldOrder");

    @Getter
    private final String key;

    DataCloudMetadataKey(String key) {
        this.key = key;
    }
}
