/*
 * Stand-in for the DataWeave engine's service through which a plug-in contributes Java-plain functions.
 * Written from the project's callers (008).
 */
package org.mule.weave.v2.module.javaplain.api.contribution;

import java.util.List;

/**
 * The Java-plain functions a plug-in contributes; built with {@link JavaPlainBasedFunctionProviderServiceBuilder}.
 */
public interface JavaPlainBasedFunctionProviderService {

    List<JavaPlainBasedFunction> functions();
}
