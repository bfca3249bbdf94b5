package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.salesforce.dataconnectors.api.exception.ConnectorException;

import java.util.function.Consumer;

/**
 * Results go to the consumer instead of being returned, so records can be handled as they are
 * produced.
 */
public interface DataProvider<T> {
    /**
     * Executes the pipeline logic for processing data and hands each processed record to the consumer.
     *
     * @param connection         the connection to the data source
     * @param parameters         the parameters for the data processing
     * @param consumer the consumer for the processed data
     */
    void execute(DataCloudConnection connection, DataCloudParameters parameters,
                    Consumer<T> consumer) throws ConnectorException;
}
