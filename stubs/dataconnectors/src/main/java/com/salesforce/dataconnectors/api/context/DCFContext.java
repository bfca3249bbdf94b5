/*
 * Stand-in for the data cloud connector host API:  the host's configuration as a connector reads it. The stand-in host's
 * configuration is the JVM's system properties. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.context;

public class DCFContext {

    /**
     * The configured value of {@code name}, or null when it is not set.
     */
    public String getConfigValue(String name) {
        return System.getProperty(name);
    }
}
