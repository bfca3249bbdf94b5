/*
 * Rebuilds a flow operation's batch settings from an untyped map and applies them to a builder
 * that the caller supplies. deserializeOperation looks for a "batch" entry. When the entry is
 * present, deserializeBatch reads the total size and passes the "inputRecords" and "correlation"
 * sub-maps to the kind chosen by each sub-map's "by" value, and that kind builds the strategy. An
 * operation with no batch entry is built from the builder unchanged.
 */
package com.garletia.connectivity.flow.api.persistence;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;

import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.model.batch.BatchModel;
import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationKind;
import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsKind;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsStrategy;

import java.util.Map;

public class FlowOperationDeserializer {


  private static final String BATCH = "batch";
  private static final String TOTAL_BATCH_SIZE = "totalBatchSize";
  private static final String INPUT_RECORDS = "inputRecords";
  private static final String CORRELATION = "correlation";

  public FlowOperationModel deserializeOperation(Map<?, ?> serializedOperation,
                                                 FlowOperationModel.Builder builder) {
    // The cast is unchecked, so a "batch" value that is not a map fails here with a
    // ClassCastException.
    Map<String, ?> batch = (Map<String, ?>) serializedOperation.get(BATCH);
    if (batch != null) {
      builder.withBatch(deserializeBatch(batch));
    }
    return builder.build();
  }

  private BatchModel deserializeBatch(Map<String, ?> serializedOperation) {
    // The size must arrive as a Double and intValue drops any fraction, so 12.9 becomes 12. A
    // missing size throws NullPointerException and a non-Double size throws
    // IllegalArgumentException.
    int totalBatchSize = requireProperty(serializedOperation, TOTAL_BATCH_SIZE, Double.class).intValue();
    BatchRecordsStrategy recordsStrategy = deserializeRecordsStrategy((Map<String, ?>) serializedOperation.get(INPUT_RECORDS));
    CorrelationStrategy correlation = deserializeCorrelation((Map<String, ?>) serializedOperation.get(CORRELATION));

    return new BatchModel(totalBatchSize, recordsStrategy, correlation);
  }


  private BatchRecordsStrategy deserializeRecordsStrategy(Map<String, ?> input) {
    // "by" is upper-cased before the lookup, so the serialized value's case does not have to match
    // the kind's spelling.
    BatchRecordsKind by = BatchRecordsKind.fromString(((String) input.get("by")).toUpperCase());
    return by.deserialize(input);
  }

  private CorrelationStrategy deserializeCorrelation(Map<String, ?> correlation) {
    // Here "by" goes through requireProperty, so a missing value is reported by property name.
    CorrelationKind by = CorrelationKind.fromString(requireProperty(correlation, "by", String.class).toUpperCase());
    return by.deserialize(correlation);
  }
}
