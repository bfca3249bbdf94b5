/*
 * Checked ConnectorGenerationException subtype, parent of InvalidSourceException and
 * UnsupportedSecuritySchemeException, built from a message and an optional cause.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.exception;

public class ModelGenerationException extends ConnectorGenerationException {
    public ModelGenerationException(String message) {
        super(message);
    }

    public ModelGenerationException(String message, Throwable t) {
        super(message, t);
    }
}
