/*
 * Stand-in for the data cloud connector host API:  what the host lists for a connector: name, icon, connection definition
 * and extract attributes. Building one checks them, so a definition the host would refuse fails here. Written from the
 * project's callers (012).
 */
package com.salesforce.dataconnectors.api.model.metadata;

import com.salesforce.dataconnectors.api.model.connection.Attribute;
import com.salesforce.dataconnectors.api.model.connection.ConnectionDefinition;
import com.salesforce.dataconnectors.api.model.execution.ExtractAttributes;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

@Getter
public class ConnectorMetadata {

    private final String name;
    private final String iconPath;
    private final ConnectionDefinition connectionDefinition;
    private final ExtractAttributes extractAttributes;

    /**
     * @throws IllegalArgumentException when the name is blank, or an attribute has no name or shares it with another
     *                                  of the same list
     */
    public ConnectorMetadata(String name, String iconPath, ConnectionDefinition connectionDefinition,
                             ExtractAttributes extractAttributes) {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Connector name is required");
        }
        this.name = name;
        this.iconPath = Objects.requireNonNull(iconPath, "iconPath");
        this.connectionDefinition = Objects.requireNonNull(connectionDefinition, "connectionDefinition");
        this.extractAttributes = Objects.requireNonNull(extractAttributes, "extractAttributes");
        checkNames("connection attribute", connectionDefinition.getConnectionAttributes());
        checkNames("extract attribute", extractAttributes.getExtractAttributes());
    }

    private static void checkNames(String kind, List<Attribute> attributes) {
        Set<String> names = new HashSet<>();
        for (Attribute attribute : attributes == null ? List.<Attribute>of() : attributes) {
            if (attribute.getName() == null || attribute.getName().isBlank()) {
                throw new IllegalArgumentException("A " + kind + " has no name");
            }
            if (!names.add(attribute.getName())) {
                throw new IllegalArgumentException("Duplicate " + kind + " " + attribute.getName());
            }
        }
    }
}
