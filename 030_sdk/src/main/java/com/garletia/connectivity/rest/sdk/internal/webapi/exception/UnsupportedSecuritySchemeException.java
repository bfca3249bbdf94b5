/*
 * ModelGenerationException subtype with a single constructor, which takes only a message and no
 * cause.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.exception;

public class UnsupportedSecuritySchemeException extends ModelGenerationException {
    public UnsupportedSecuritySchemeException(String message) {
        super(message);
    }
}
