/*
 * Stand-in for the DataWeave engine's service registration contract: a plug-in lists its registrations in
 * META-INF/services/org.mule.weave.v2.model.ServiceRegistration and the engine offers each implementation
 * as the named service. Written from the project's callers (008, 009).
 */
package org.mule.weave.v2.model;

/**
 * One service contributed to the engine.
 */
public interface ServiceRegistration<T> {

    /**
     * The contract the implementation is offered under.
     */
    Class<T> service();

    /**
     * The instance offered for {@link #service()}.
     */
    T implementation();
}
