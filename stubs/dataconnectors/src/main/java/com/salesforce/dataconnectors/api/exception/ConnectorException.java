/*
 * Stand-in for the data cloud connector host API:  the checked failure of a connector call. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api.exception;

import lombok.Getter;

/**
 * A connector call failed; the category tells whether the user, the connector or a retry is due.
 */
@Getter
public class ConnectorException extends Exception {

    private final ExceptionCategory category;
    private final InternalErrorCode errorCode;

    public ConnectorException(String message) {
        this(message, null, ExceptionCategory.INTERNAL, null);
    }

    public ConnectorException(String message, ExceptionCategory category) {
        this(message, null, category, null);
    }

    public ConnectorException(String message, Throwable cause, ExceptionCategory category) {
        this(message, cause, category, null);
    }

    public ConnectorException(Throwable cause, ExceptionCategory category) {
        this(String.valueOf(cause), cause, category, null);
    }

    public ConnectorException(String message, ExceptionCategory category, InternalErrorCode errorCode) {
        this(message, null, category, errorCode);
    }

    private ConnectorException(String message, Throwable cause, ExceptionCategory category, InternalErrorCode errorCode) {
        super(message, cause);
        this.category = category;
        this.errorCode = errorCode;
    }
}
