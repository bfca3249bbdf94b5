/*
 * Stand-in for the data cloud connector host API:  the fields and keys of one object. Written from the project's callers
 * (005).
 */
package com.salesforce.dataconnectors.api.model.metadata;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SourceObjectDescribe {
    String objectName;
    List<Field> fields;
    List<String> primaryKeys;
    IncrementalAttributes incrementalAttrs;
}
