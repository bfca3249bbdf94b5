/*
 * Checks CorrelationKind.INDEX.deserialize against maps that hold a by discriminator and a keys
 * list, each entry pairing an inputField path with an outputField path.
 */
package com.garletia.connectivity.flow.api.model.batch;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationKind;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CorrelationKindTest {

    @Test
    void deserializeFailsWhenByDoesNotMatch() {
        // The keys entry here is well formed, so the only reason left to reject the map is the
        // mismatched by value.
        Map<String, ?> input = Map.of("by", "WRONG",
                "keys", List.of(Map.of("inputField", "/in/path", "outputField", "/out/path")));
        assertThrows(IllegalArgumentException.class,
                () -> CorrelationKind.INDEX.deserialize(input));
    }

    @Test
    void deserializeSucceedsWhenByMatches() {
        Map<String, ?> input = Map.of("by", CorrelationKind.INDEX.toString(),
                "keys", List.of(Map.of("inputField", "/in/path", "outputField", "/out/path")));
        assertDoesNotThrow(() -> CorrelationKind.INDEX.deserialize(input));
    }

    @Test
    void deserializeFailsWithValidByButWrongKeysShape() {
        // keys is a plain string instead of a list of maps, and this shape error must also produce
        // IllegalArgumentException.
        Map<String, ?> input = Map.of("by", CorrelationKind.INDEX.toString(),
                "keys", "not-a-list");
        assertThrows(IllegalArgumentException.class,
                () -> CorrelationKind.INDEX.deserialize(input));
    }
}
