/*
 * Enum of connector kinds, each paired with a human-readable label that getName returns.
 */
package com.garletia.connectivity.rest.sdk.api;

public enum ConnectorType {
    SDK_CONNECTOR("Mule 4 - Java SDK Connector");

    private final String name;

    ConnectorType(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

}
