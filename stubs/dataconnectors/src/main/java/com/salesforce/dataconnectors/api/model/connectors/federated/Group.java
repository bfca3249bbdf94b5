/*
 * Stand-in for the data cloud connector host API:  a group a user belongs to. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.connectors.federated;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class Group {
    String id;
    String email;
    String name;
    Map<String, Object> attributes;
}
