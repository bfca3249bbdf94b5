/*
 * Stand-in for the DataWeave engine's service lookup handed to Java-plain functions. Written from the
 * project's callers (008, 009).
 */
package org.mule.weave.v2.module.javaplain.api.contribution;

import java.util.Optional;

/**
 * Looks up services registered with the engine.
 */
public interface ServiceProvider {

    /**
     * The service registered under {@code service}, or empty when there is none.
     */
    <T> Optional<T> lookupCustomService(Class<T> service);
}
