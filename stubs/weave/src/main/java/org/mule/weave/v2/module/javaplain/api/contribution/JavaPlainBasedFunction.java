/*
 * Stand-in for the DataWeave engine's Java-plain function contract: a function written in Java that the
 * engine binds into a DataWeave module by module name and function name. Written from the project's
 * callers (008).
 */
package org.mule.weave.v2.module.javaplain.api.contribution;

/**
 * A DataWeave function implemented in plain Java.
 */
public interface JavaPlainBasedFunction {

    /**
     * Fully qualified name of the DataWeave module the function belongs to, e.g. {@code a::b::Module}.
     */
    String moduleFQNIdentifier();

    /**
     * Name of the function inside that module.
     */
    String functionName();

    /**
     * Description of the function's arguments.
     */
    JavaPlainBasedFunctionArgument argument();

    /**
     * Runs the function on the given arguments; services are looked up through {@code serviceProvider}.
     */
    JavaPlainBasedFunctionResult call(Object[] args, ServiceProvider serviceProvider);
}
