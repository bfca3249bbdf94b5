/*
 * Checks that BatchRecordsKind.SINGLE.deserialize accepts a map only when its by entry names
 * SINGLE and its collecting and partitioning entries are lists of maps that the collect and
 * partition kinds accept.
 */
package com.garletia.connectivity.flow.api.model.batch;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsKind;
import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectKind;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionKind;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BatchRecordsKindTest {

    @Test
    void deserializeFailsWhenByDoesNotMatch() {
        // MULTI is a different discriminator from the receiver SINGLE, so deserialization must
        // refuse it even though the map holds nothing else.
        Map<String, ?> input = Map.of("by", "MULTI");
        assertThrows(IllegalArgumentException.class,
                () -> BatchRecordsKind.SINGLE.deserialize(input));
    }

    @Test
    void deserializeSucceedsWhenByMatches() {
        // Nested entries use the same shape of by plus properties. They are built from
        // CollectKind.ADD and PartitionKind.EQUALS via toString so that each discriminator matches
        // what its kind expects.
        Map<String, ?> collectAdd = Map.of("by", CollectKind.ADD.toString(),
                "field", "/path/to/field");
        Map<String, ?> partitionEquals = Map.of("by", PartitionKind.EQUALS.toString(),
                "field", "path/to/field",
                "ignoreCase", false);

        Map<String, ?> input = Map.of("by", BatchRecordsKind.SINGLE.toString(),
                "collecting", List.of(collectAdd),
                "partitioning", List.of(partitionEquals));

        assertDoesNotThrow(() -> BatchRecordsKind.SINGLE.deserialize(input));
    }

    @Test
    void deserializeFailsWithValidByButWrongCollectingShape() {
        // The by value is correct, but collecting holds a single map instead of a list, and this
        // must surface as IllegalArgumentException.
        Map<String, ?> input = Map.of("by", BatchRecordsKind.SINGLE.toString(),
                "collecting", Map.of("by", "ADD", "field", "/path/to/field"));
        assertThrows(IllegalArgumentException.class,
                () -> BatchRecordsKind.SINGLE.deserialize(input));
    }
}
