/*
 * Checks CollectKind.ADD.deserialize. A matching by discriminator with a field path succeeds, a
 * wrong by is rejected with IllegalArgumentException, and a missing field fails with a
 * NullPointerException that carries a fixed message.
 */
package com.garletia.connectivity.flow.api.model.batch;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectKind;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CollectKindTest {

    @Test
    void deserializeFailsWhenByDoesNotMatch() {
        Map<String, ?> input = Map.of("by", "WRONG", "field", "/path/to/field");
        assertThrows(IllegalArgumentException.class,
                () -> CollectKind.ADD.deserialize(input));
    }

    @Test
    void deserializeSucceedsWhenByMatches() {
        Map<String, ?> input = Map.of("by", CollectKind.ADD.toString(),
                "field", "/path/to/field");
        assertDoesNotThrow(() -> CollectKind.ADD.deserialize(input));
    }

    @Test
    void deserializeFailsWithValidByButMissingField() {
        // A missing required property is reported as NullPointerException, not
        // IllegalArgumentException, and the exact message text is asserted, so rewording that
        // message breaks this test.
        Map<String, ?> input = Map.of("by", CollectKind.ADD.toString());
        NullPointerException ex = assertThrows(NullPointerException.class,
                () -> CollectKind.ADD.deserialize(input));
        assertEquals("Missing property 'field' while deserializing.", ex.getMessage());
    }
}
