/*
 * Stand-in for the data cloud connector host API:  a connector's extract attributes (ExtractAttributes.json). Written from
 * the project's callers (005, 012).
 */
package com.salesforce.dataconnectors.api.model.execution;

import com.salesforce.dataconnectors.api.model.connection.Attribute;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExtractAttributes {
    private List<Attribute> extractAttributes;
}
