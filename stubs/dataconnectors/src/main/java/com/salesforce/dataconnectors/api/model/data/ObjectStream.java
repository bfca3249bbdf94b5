/*
 * Stand-in for the data cloud connector host API:  a downloaded content stream with its metadata. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.data;

import java.io.InputStream;

import lombok.Value;

@Value
public class ObjectStream {
    InputStream inputStream;
    ObjectMetadata objectMetadata;
}
