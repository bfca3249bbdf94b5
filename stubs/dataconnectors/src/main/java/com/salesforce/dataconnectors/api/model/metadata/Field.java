/*
 * Stand-in for the data cloud connector host API:  one field of an object. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.metadata;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Field {
    private String name;
    private boolean isNullable;
    private FieldDataType mappedDataType;
    private String format;
    private List<String> availableFormats;
    private String nativeDataType;
    private boolean isContentType;
    private boolean isContentSize;
    private boolean isContentLastModifiedTime;
    private boolean isContentFilename;
    private boolean requiredForContentRetrieval;
}
