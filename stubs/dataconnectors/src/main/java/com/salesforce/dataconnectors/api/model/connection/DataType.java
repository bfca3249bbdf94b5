/*
 * Stand-in for the data cloud connector host API:  how the host's form shows an attribute. Written from the project's
 * callers (011).
 */
package com.salesforce.dataconnectors.api.model.connection;

public enum DataType {
    TEXT,
    PASSWORD,
    PASSWORDFILE,
    RADIO
}
