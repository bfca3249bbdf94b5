/*
 * Stand-in for the data cloud connector host API:  what the host passes to a connector call. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api.model.input;

import com.salesforce.dataconnectors.api.model.metadata.ObjectType;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class InputAttributes {
    String connectorType;
    Map<String, Object> connectionAttributes;
    Map<String, Object> credentialAttributes;
    Map<String, Object> extractAttributes;
    Map<String, Object> incrementalExtractAttributes;
    List<String> filterList;
    List<String> fieldList;
    String dataLoadMode;
    List<ObjectType> objectTypes;
    Integer batchSize;
}
