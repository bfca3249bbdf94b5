package com.garletia.connectivity.flow.api.model.batch;

import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsStrategy;

/**
 * @param inputRecords the input strategy.
 * @param correlation  the correlation strategy.
 */
public record BatchModel(int totalBatchSize, BatchRecordsStrategy inputRecords, CorrelationStrategy correlation) {
}
