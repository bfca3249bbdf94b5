/*
 * Stand-in for the data cloud connector host API:  the objects a connector offers. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.metadata;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SourceObjectCollection {
    List<SourceObject> sourceObjects;
}
