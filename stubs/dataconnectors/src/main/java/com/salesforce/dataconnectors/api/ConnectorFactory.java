/*
 * Stand-in for the data cloud connector host API:  the service the host finds with ServiceLoader
 * (META-INF/services/com.salesforce.dataconnectors.api.ConnectorFactory). Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api;

import java.util.Map;

public interface ConnectorFactory {

    /**
     * The connectors this factory offers, by name.
     */
    Map<String, Connector> getConnectors();
}
