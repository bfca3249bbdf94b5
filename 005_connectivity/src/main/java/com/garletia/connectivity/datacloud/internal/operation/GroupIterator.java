/*
 * Extracts group records for one object name and hands them out as pages of Group values.
 * doExtract builds an OperationsIndex and runs the collection provider for objectName. Only
 * messages whose type equals objectName reach the inherited consumeData buffer. The iterator from
 * get drains that buffer through hasMoreData and nextData, building pages of up to PAGE_SIZE
 * groups and remembering the watermark of the last record read, which
 * getIncrementalExtractAttributes reports. Closing the iterator cancels the extraction.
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
import com.salesforce.dataconnectors.api.dataproviders.GroupsDataProvider;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.model.connectors.federated.Group;
import com.salesforce.dataconnectors.api.model.data.BoundedArrayList;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Specifies the logic for iteration over the records of an entity collection and the way each
 * record gets transformed to the expected DataCloud data model.
 */
public class GroupIterator extends DataIterator<ConnectivityMessage>
        implements GroupsDataProvider {

  /**
   * Watermark of the most recently read record; null until the first record, then reported as
   * greatestWatermark.
   */
  @Nullable
  private Object watermark;

  /**
   * Upper bound on the number of groups in one page returned by next.
   */
  private static final int PAGE_SIZE = 100;

  private static final String FIELD_ID = "id";
  private static final String FIELD_EMAIL = "email";
  private static final String FIELD_NAME = "name";
  private static final String FIELD_ATTRIBUTES = "attributes";

  public GroupIterator(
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
    final var operationsIndex =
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

  /**
   * Messages of any other type are dropped, so only records for objectName reach the buffer.
   */
  private void consumeMessage(ConnectivityMessage message) {
    if (message.getType().equals(objectName)) {
      consumeData(message);
    }
  }

  @Override
  public CloseableIterator<BoundedArrayList<Group>> get() {
    return new CloseableIterator<>() {

      // Reused across calls and cleared at the start of each next.
      final List<Group> groups = new ArrayList<>();
      int count = 0;

      @Override
      public boolean hasNext() throws ConnectorException {
        return GroupIterator.this.hasMoreData(300);
      }

      @SuppressWarnings({"unchecked", "rawtypes"})
      @Override
      public BoundedArrayList<Group> next() throws ConnectorException {
        // Clear previous page data
        groups.clear();
        count = 0;
        // Fills until PAGE_SIZE groups are read or no data remains; if nothing remains at the
        // start, an empty page is returned rather than an exception.
        while (hasNext() && count < PAGE_SIZE) {
          var message = GroupIterator.this.nextData();
          var record = message.getContent();
          // Each record's content is read as a map keyed by id, email and name; content of another
          // type fails this cast.
          var processedRecord = (LinkedHashMap) record;

          var group = Group.builder()
                  .id((String) processedRecord.get(FIELD_ID))
                  .email((String) processedRecord.get(FIELD_EMAIL))
                  .name((String) processedRecord.get(FIELD_NAME))
                  // add attributes as empty map
                  .attributes(new HashMap<>())
                  .build();
          groups.add(group);
          count++;
          // Updated on every record, so after each page the watermark is the one carried by that
          // page's last record.
          GroupIterator.this.watermark = message.getWatermark();
        }
        return new BoundedArrayList<>(groups);
      }

      @Override
      public void close() {
        GroupIterator.this.cancel();
      }
    };
  }

  /**
   * Map.of rejects null values, so the null check returns an empty map before any record has been
   * read; otherwise one greatestWatermark entry is returned.
   */
  public Map<String, Object> getIncrementalExtractAttributes() {
    return Objects.isNull(watermark) ? Collections.emptyMap() : Map.of("greatestWatermark", watermark);
  }

}
