package com.garletia.connectivity.fixengine.reconstruction;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Maps an element type to a field instruction; being functional, it can be supplied as a lambda.
 */
@FunctionalInterface
public interface ElementInstructionFactory {

    /**
     * Generates a new field replacement instruction based on a provided type.
     *
     * @param typeToReplace the element type to replace
     * @return a new field replacement instruction
     */
    FieldReplacementInstruction build(DWType typeToReplace);

}
