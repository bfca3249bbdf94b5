/*
 * Stand-in for the data cloud connector host API:  one attribute of a connection definition or of the extract
 * attributes, as the host's form shows it. Written from the project's callers (011, 012).
 */
package com.salesforce.dataconnectors.api.model.connection;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Attribute {
    private String name;
    private String type;
    private String label;
    private String tooltip;
    private String placeholder;
    private DataType dataType;
    private Boolean secure;
    private Boolean required;
    private Boolean hidden;
    private Boolean masked;
    private Boolean editable;
    private String defaultValue;
    private String pattern;
    private String accessCheck;
    private List<ConnectorOption> options;
}
