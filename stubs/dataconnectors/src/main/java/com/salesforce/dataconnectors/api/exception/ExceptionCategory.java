/*
 * Stand-in for the data cloud connector host API:  who a connector failure is charged to. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api.exception;

public enum ExceptionCategory {
    USER,
    INTERNAL,
    RETRYABLE
}
