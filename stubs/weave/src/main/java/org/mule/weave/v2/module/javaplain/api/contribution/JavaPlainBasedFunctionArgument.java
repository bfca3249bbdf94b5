/*
 * Stand-in for the DataWeave engine's description of a Java-plain function's arguments. The project's
 * functions keep every default, so it declares no member. Written from the project's callers (008).
 */
package org.mule.weave.v2.module.javaplain.api.contribution;

/**
 * Arguments of a {@link JavaPlainBasedFunction}.
 */
public interface JavaPlainBasedFunctionArgument {
}
