/*
 * Stand-in for the data cloud connector host API:  the host's feature gates. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.service.gates;

public interface GateService {

    boolean isOpen(String gateName);
}
