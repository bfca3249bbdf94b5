/*
 * Stand-in for the data cloud connector host API:  the data type of an object's field. Written from the project's callers
 * (005).
 */
package com.salesforce.dataconnectors.api.model.metadata;

public enum FieldDataType {
    TEXT,
    NUMBER,
    BOOLEAN,
    DATE,
    DATE_ONLY,
    UNSUPPORTED
}
