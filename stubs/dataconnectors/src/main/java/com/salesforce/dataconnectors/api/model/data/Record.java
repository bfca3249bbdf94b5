/*
 * Stand-in for the data cloud connector host API:  one extracted record, a row of field values. Written from the project's
 * callers (005).
 */
package com.salesforce.dataconnectors.api.model.data;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class Record {
    Map<String, Object> row;
}
