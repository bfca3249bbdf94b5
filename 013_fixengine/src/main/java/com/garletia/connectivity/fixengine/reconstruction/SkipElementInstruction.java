package com.garletia.connectivity.fixengine.reconstruction;

import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

/**
 * Will remove the object field if matches the referenced type
 * @param element    - The element to match to remove from the object
 */
public record SkipElementInstruction(DWType element) implements FieldReplacementInstruction {

    @Override
    public Stream<KeyValuePairType> getReplacements(KeyValuePairType sourceField) {
        // Matches on value equality, not key, so every field whose value equals the element is
        // removed.
        return sourceField.getValue().equals(element) ? Stream.empty() : Stream.of(sourceField);
    }

}
