/*
 * Downloads the content of one object and exposes the result through a CloseableIterator of
 * ObjectStream values. doExtract reads the object's content provider operation, its rate-limit
 * settings and custom handler from the connector model and runs them through a
 * FileContentProvider. Each stream it produces goes to the inherited consumeData buffer. The
 * iterator drains that buffer, and closing it cancels the extraction.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.salesforce.dataconnectors.api.dataproviders.CloseableIterator;
import com.salesforce.dataconnectors.api.dataproviders.ObjectStreamProvider;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.exception.ExceptionCategory;
import com.salesforce.dataconnectors.api.model.data.ObjectStream;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.NoSuchElementException;
import java.util.Objects;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Specifies the logic for downloading a file and returning it's content iterator for processing.
 */
@Slf4j
public class ObjectStreamIterator extends DataIterator<ObjectStream>
    implements ObjectStreamProvider {

  public ObjectStreamIterator(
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

  /**
   * SneakyThrows lets the checked ConnectorException from execute leave doExtract, which declares
   * no checked exceptions.
   */
  @SneakyThrows
  @Override
  void doExtract() {
    var objectModel = connectorModel.getObjects().get(objectName);
    // The content provider must be set, or requireNonNull throws; it is cast to OperationModel, so
    // another executable kind fails here.
    var contentProvider = (OperationModel) Objects.requireNonNull(objectModel.getContentProvider());
    var fileContent =
        new FileContentProvider(
            connectorModel.getName(),
            modelInterpreter,
            objectModel.getContentProviderRateLimiterConfigs(),
            contentProvider,
            objectModel.getCustomHandler(),
            retryConfiguration,
            rateLimitingPolicy);
    var params = new DataCloudParameters(inputAttributes);

    // On success FileContentProvider passes exactly one stream to consumeData; on failure it
    // throws instead.
    fileContent.execute(new DataCloudConnection(connectionModel, inputAttributes), params, this::consumeData);
  }

  @Override
  public CloseableIterator<ObjectStream> get() {
    return new CloseableIterator<>() {
      @Override
      public boolean hasNext() throws ConnectorException {
        return ObjectStreamIterator.this.hasMoreData(300);
      }

      @Override
      public ObjectStream next() throws ConnectorException {
        // Unlike GroupIterator, an exhausted iterator throws, with NoSuchElementException wrapped
        // in a ConnectorException.
        if (!hasNext()) {
          throw new ConnectorException(
              new NoSuchElementException("There's no next element!"), ExceptionCategory.INTERNAL);
        }
        // The returned stream is backed by a temp file that is deleted when the caller closes it.
        return ObjectStreamIterator.this.nextData();
      }

      @Override
      public void close() {
        ObjectStreamIterator.this.cancel();
      }
    };
  }
}
