/*
 * Stand-in for the data cloud connector host API:  the outcome of a check. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.connection;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class OperationResult {
    boolean success;
}
