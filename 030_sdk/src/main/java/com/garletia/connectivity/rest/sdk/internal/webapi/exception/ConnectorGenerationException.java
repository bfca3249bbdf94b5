/*
 * Checked root of the generation exceptions, carrying a message and optionally the underlying
 * cause.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.exception;

public class ConnectorGenerationException extends Exception {
    public ConnectorGenerationException(String message) {
        super(message);
    }

    public ConnectorGenerationException(String message, Throwable t) {
        super(message, t);
    }
}
