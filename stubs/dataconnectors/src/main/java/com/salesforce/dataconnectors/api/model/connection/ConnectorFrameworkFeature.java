/*
 * Stand-in for the data cloud connector host API:  the host features a connector declares, and their settings. The
 * project's code names no setting itself; it reads declared names with valueOf. Written from the project's callers
 * (011).
 */
package com.salesforce.dataconnectors.api.model.connection;

public enum ConnectorFrameworkFeature {
    INGRESS,
    OBJECTBASED,
    FILEBASED,
    UNSTRUCTURED;

    /**
     * Settings of a feature.
     */
    public enum Config {
    }
}
