/*
 * Streams the records of one object as a RecordProvider. doExtract builds an operations index from
 * the extract attributes and runs the object's collection provider. Each message that provider
 * emits goes through consumeMessage into the inherited consumeData. The iterator returned by get
 * pulls messages back through hasMoreData and nextData. It turns each message's content into a
 * Record row and remembers its watermark, which getIncrementalExtractAttributes reports. Closing
 * that iterator cancels the inherited extraction.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.internal.ConnectivityMessage;
import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.salesforce.dataconnectors.api.dataproviders.CloseableIterator;
import com.salesforce.dataconnectors.api.dataproviders.RecordProvider;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.exception.ExceptionCategory;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class RecordIterator extends DataIterator<ConnectivityMessage> implements RecordProvider {

  /**
   * Holds the watermark of the record that next() returned most recently. It stays null until the
   * first record, and a record with a null watermark sets it back to null.
   */
  private @Nullable Object watermark;

  public RecordIterator(
      DataCloudModelInterpreter modelInterpreter,
      DataCloudConnectorModel connectorModel,
      InputAttributes inputAttributes,
      String objectName,
      DataCloudConnectionModel connectionModel,
      RetryConfiguration retryConfiguration,
      RateLimitingPolicy rateLimitingPolicy) {
    super(
        modelInterpreter,
        connectorModel,
        objectName,
        inputAttributes,
        connectionModel,
        retryConfiguration,
        rateLimitingPolicy);
  }

  @Override
  void doExtract() {
    final OperationsIndex operationsIndex =
        new OperationsIndex(
            modelInterpreter,
            connectorModel,
            inputAttributes.getExtractAttributes(),
            retryConfiguration,
            rateLimitingPolicy);
    operationsIndex
        .getCollectionProvider(objectName)
        .execute(
            new DataCloudConnection(connectionModel, inputAttributes),
            new DataCloudParameters(inputAttributes),
            this::consumeMessage);
  }

  private void consumeMessage(ConnectivityMessage message) {
    // Messages whose type differs from the requested object name are dropped, so only this
    // object's records reach the iterator.
    if (message.getType().equals(this.objectName)) {
      consumeData(message);
    }
  }

  @Override
  public CloseableIterator<com.salesforce.dataconnectors.api.model.data.Record> get() {
    return new CloseableIterator<>() {
      @Override
      public boolean hasNext() throws ConnectorException {
        return RecordIterator.this.hasMoreData(300L);
      }

      @Override
      public com.salesforce.dataconnectors.api.model.data.Record next() throws ConnectorException {
        // next() calls hasNext itself, so calling next without hasNext still waits on hasMoreData,
        // and it throws an INTERNAL ConnectorException once data runs out.
        if (!hasNext()) {
          throw new ConnectorException(
              new NoSuchElementException("There's no next element!"), ExceptionCategory.INTERNAL);
        }
        ConnectivityMessage message = RecordIterator.this.nextData();
        final Object record = message.getContent();
        watermark = message.getWatermark();
        return com.salesforce.dataconnectors.api.model.data.Record.builder()
            .row((Map) record)
            .build();
      }

      @Override
      public void close() {
        RecordIterator.this.cancel();
      }
    };
  }

  public Map<String, Object> getIncrementalExtractAttributes() {
    // Example: after a record with watermark 42 this returns {greatestWatermark=42}; before any
    // record it returns an empty map.
    return Objects.isNull(watermark) ? Collections.emptyMap() : Map.of("greatestWatermark", watermark);
  }
}
