/*
 * Checked failure for the templating stage; it extends ConnectorGenerationException, so one catch
 * of that root covers it.
 */
package com.garletia.connectivity.rest.sdk.templating.exception;

import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ConnectorGenerationException;

/**
 * Sibling of ModelGenerationException under ConnectorGenerationException, not a model failure.
 */
public class TemplatingException extends ConnectorGenerationException {
    public TemplatingException(String message) {
        super(message);
    }

    /**
     * Chains the underlying cause so its stack trace is kept.
     */
    public TemplatingException(String message, Throwable t) {
        super(message, t);
    }
}
