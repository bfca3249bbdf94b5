/*
 * Stand-in for the data cloud connector host API:  one choice of a radio attribute, with the attributes that belong to
 * it. Written from the project's callers (011).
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
public class ConnectorOption {
    private String value;
    private String label;
    private List<String> attributes;
}
