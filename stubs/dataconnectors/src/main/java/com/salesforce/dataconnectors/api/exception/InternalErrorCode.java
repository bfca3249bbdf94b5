/*
 * Stand-in for the data cloud connector host API:  error codes of connector failures. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api.exception;

public enum InternalErrorCode {
    CONNECTOR_CUSTOM_ERROR
}
