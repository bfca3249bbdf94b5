/*
 * Stand-in for the DataWeave engine's result of a Java-plain function call. Written from the project's
 * callers (008), which return it as a lambda.
 */
package org.mule.weave.v2.module.javaplain.api.contribution;

/**
 * Result of {@link JavaPlainBasedFunction#call}; the value is read when requested.
 */
@FunctionalInterface
public interface JavaPlainBasedFunctionResult {

    Object value();
}
