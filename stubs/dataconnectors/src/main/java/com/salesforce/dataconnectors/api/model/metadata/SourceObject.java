/*
 * Stand-in for the data cloud connector host API:  one object a connector offers. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.metadata;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SourceObject {
    String name;
    boolean containsContentMetadata;
    ObjectType objectType;
}
