/*
 * Stand-in for the DataWeave engine's builder of a Java-plain function provider. Written from the
 * project's callers (008).
 */
package org.mule.weave.v2.module.javaplain.api.contribution;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects functions and builds a {@link JavaPlainBasedFunctionProviderService} over them.
 */
public class JavaPlainBasedFunctionProviderServiceBuilder {

    private final List<JavaPlainBasedFunction> functions = new ArrayList<>();

    public JavaPlainBasedFunctionProviderServiceBuilder addFunction(JavaPlainBasedFunction function) {
        functions.add(function);
        return this;
    }

    public JavaPlainBasedFunctionProviderService build() {
        final List<JavaPlainBasedFunction> built = List.copyOf(functions);
        return () -> built;
    }
}
