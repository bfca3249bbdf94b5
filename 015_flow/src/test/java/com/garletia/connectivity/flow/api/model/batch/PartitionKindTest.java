/*
 * Checks PartitionKind.EQUALS.deserialize, which reads a by discriminator, a field path and a
 * Boolean ignoreCase flag, and reports a wrongly typed flag with a precise message.
 */
package com.garletia.connectivity.flow.api.model.batch;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionKind;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PartitionKindTest {

    @Test
    void deserializeFailsWhenByDoesNotMatch() {
        // The map holds nothing besides by, so this passes only if the wrong discriminator raises
        // IllegalArgumentException before a missing property can raise a different exception.
        Map<String, ?> input = Map.of("by", "WRONG");
        assertThrows(IllegalArgumentException.class,
                () -> PartitionKind.EQUALS.deserialize(input));
    }

    @Test
    void deserializeSucceedsWhenByMatches() {
        Map<String, ?> input = Map.of("by", PartitionKind.EQUALS.toString(),
                "field", "/field1",
                "ignoreCase", true);
        assertDoesNotThrow(() -> PartitionKind.EQUALS.deserialize(input));
    }

    @Test
    void deserializeFailsWithValidByButWrongIgnoreCaseType() {
        // The string "true" is not accepted as a Boolean. The full message, naming the property,
        // the expected type and the actual type, is compared exactly.
        Map<String, ?> input = Map.of("by", PartitionKind.EQUALS.toString(),
                "field", "/field1",
                "ignoreCase", "true");
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                () -> PartitionKind.EQUALS.deserialize(input));
        String msg = ex.getMessage();
        assertTrue("Expecting property 'ignoreCase' while deserializing to be Boolean, but was String".equals(msg));
    }
}
