/*
 * ModelGenerationException subtype for an invalid source, built from a message and, optionally, a
 * causing exception.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.exception;

public class InvalidSourceException extends ModelGenerationException {
    public InvalidSourceException(String message) {
        super(message);
    }

    public InvalidSourceException(String message, Exception e) {
        super(message, e);
    }
}
