package com.garletia.connectivity.validation;

import java.util.Locale;

/**
 * The different types of providers available pluggable to the connector
 */
public enum ProviderType {
    VALUE_PROVIDER, METADATA_PROVIDER;

    /**
     *
     * @return a human friendly version of the type
     */
    public String description() {
        // For example, METADATA_PROVIDER gives "metadata provider". Locale.ROOT keeps the result
        // independent of the default locale.
        return name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
