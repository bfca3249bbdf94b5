/*
 * Stand-in for the data cloud connector host API:  name and size of a downloaded content stream. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.data;

import lombok.Value;

@Value
public class ObjectMetadata {
    String fileName;
    long fileSize;
    boolean compressed;
}
