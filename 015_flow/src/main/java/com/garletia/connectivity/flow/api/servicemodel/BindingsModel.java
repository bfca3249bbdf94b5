/*
 * Holds a component's binding flags (paginated and query builder) plus an optional batch model,
 * and renders them as one JSON string. The two flags are written by hand. Only the batch goes
 * through Gson, configured with strategy adapters that both output paths share. toString adds an
 * ObjectFieldSelector adapter, while serializeWithJsonPaths adds adapters built from the input and
 * output DWTypes.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.api.model.batch.BatchModel;
import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.correlation.FieldMapping;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.collect.AddCollectStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionEqualsStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionStrategy;
import com.garletia.connectivity.flow.api.persistence.gson.AddCollectStrategyTypeAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.BatchRecordsJsonStrategyAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.CollectJsonStrategyAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.CorrelateJsonStrategyAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.FieldMappingTypeAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.ObjectFieldPathTypeAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.PartitionEqualsStrategyTypeAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.PartitionJsonStrategyAdapter;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import lombok.Builder;
import lombok.Data;

import org.mule.weave.v2.api.tooling.ts.DWType;

@Builder
@Data
public class BindingsModel {
    private boolean paginated;
    private boolean queryBuilder;
    private BatchModel batch;

    /**
     * True only when both flags are false and there is no batch. For example, paginated=false,
     * queryBuilder=false and batch=null gives true, but setting either flag gives false.
     */
    public boolean isEmpty() {
        return ! ( isPaginated() || isQueryBuilder() || batch != null );
    }

    @Override
    public String toString() {
        return this.serialize(
                createBaseGsonBuilder()
                        .registerTypeAdapter(ObjectFieldSelector.class, new ObjectFieldPathTypeAdapter())
                        .create()
        );
    }

    /**
     * Produces the same JSON shape as toString, but the batch is written with adapters that
     * receive the input type, and also the output type for field mappings. No ObjectFieldSelector
     * adapter is registered on this path.
     */
    public String serializeWithJsonPaths(
            DWType input,
            DWType output
    ) {
        return this.serialize(
                createBaseGsonBuilder()
                        .registerTypeAdapter(FieldMapping.class, new FieldMappingTypeAdapter(input, output))
                        .registerTypeAdapter(AddCollectStrategy.class, new AddCollectStrategyTypeAdapter(input))
                        .registerTypeAdapter(PartitionEqualsStrategy.class, new PartitionEqualsStrategyTypeAdapter(input))
                        .create()
        );
    }

    /**
     * Each call returns a new builder, so the adapters one caller adds do not carry over into the
     * other caller's Gson.
     */
    private static GsonBuilder createBaseGsonBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(BatchRecordsStrategy.class, new BatchRecordsJsonStrategyAdapter())
                .registerTypeAdapter(CollectStrategy.class, new CollectJsonStrategyAdapter())
                .registerTypeAdapter(CorrelationStrategy.class, new CorrelateJsonStrategyAdapter())
                .registerTypeAdapter(PartitionStrategy.class, new PartitionJsonStrategyAdapter());
    }

    /**
     * Keys carry an "is" prefix that the field names lack. For example, paginated=true,
     * queryBuilder=false and batch=null yields {"isPaginated":true,"isQueryBuilder":false}, and
     * the batch key is left out rather than written as null.
     */
    private String serialize(Gson gson) {
        if (batch == null) {
            return "{\"isPaginated\":" + this.paginated  + ",\"isQueryBuilder\":" + this.queryBuilder + "}";
        }
        String batchString = gson.toJson(batch);
        return "{\"isPaginated\":" + this.paginated  + ",\"isQueryBuilder\":" + this.queryBuilder + ",\"batch\":" + batchString + "}";
    }
}
