package com.garletia.connectivity.rest.commons.api.configuration;

/**
 * The way response body type stream should be processed.
 *
 */
public enum StreamingType
{
    /**
     * Determine the streaming behaviour depending on the response headers.
     */
    AUTO,
    /**
     * Always use stream processing.
     */
    ALWAYS,
    /**
     * Never use stream processing.
     */
    NEVER
}
