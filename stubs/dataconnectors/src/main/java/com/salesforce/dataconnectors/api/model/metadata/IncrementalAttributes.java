/*
 * Stand-in for the data cloud connector host API:  the fields an object is extracted incrementally by. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.metadata;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class IncrementalAttributes {
    List<String> incrementalFields;
}
