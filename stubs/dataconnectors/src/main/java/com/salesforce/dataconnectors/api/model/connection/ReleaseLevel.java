/*
 * Stand-in for the data cloud connector host API:  the release level a connector declares. The project's code names no
 * level itself; it reads the declared name with valueOf. Written from the project's callers (011).
 */
package com.salesforce.dataconnectors.api.model.connection;

public enum ReleaseLevel {
    PILOT,
    BETA,
    GA
}
