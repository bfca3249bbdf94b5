/*
 * Stand-in for the data cloud connector host API:  what the host passes to a federated group look-up. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.input;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class FederatedInputAttributes {
    String userId;
    Map<String, Object> connectionAttributes;
    Map<String, Object> credentialAttributes;
}
