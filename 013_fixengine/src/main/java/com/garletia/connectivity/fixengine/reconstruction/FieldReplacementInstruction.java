package com.garletia.connectivity.fixengine.reconstruction;

import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

/**
 * Will calculate the necessary replacements of a given key-value-pair field
 */
public interface FieldReplacementInstruction {

    /**
     * Returning an empty stream removes the field, and returning the source keeps it unchanged.
     */
    Stream<KeyValuePairType> getReplacements(KeyValuePairType sourceField);

}
