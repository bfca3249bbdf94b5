package com.garletia.connectivity.fixengine.reconstruction;

import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Will replace the value of a specific field if it matches
 * @param key     - the field
 * @param newValue - The value to replace
 */
public record ReplaceValueInstruction(String key, DWType newValue) implements FieldReplacementInstruction {

    @Override
    public Stream<KeyValuePairType> getReplacements(KeyValuePairType sourceField) {
        // Exact, case-sensitive key match; other fields pass through unchanged.
        if (!sourceField.getKeyName().equals(key)) {
            return Stream.of(sourceField);
        }
        // The casts require the key and the new value to be WeaveType instances. The optional and
        // repeated flags are carried over.
        return Stream.of(new org.mule.weave.v2.ts.KeyValuePairType((WeaveType) sourceField.getKey(), (WeaveType) newValue,
                sourceField.isOptional(), sourceField.repeated()));
    }

}
