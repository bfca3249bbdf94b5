/* Stand-in for the extension host API type PollContext: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.runtime.source;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Consumer;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Handed to {@link PollingSource#poll(PollContext)}: takes the items a poll found.
 */
public interface PollContext<T, A> {

  PollItemStatus accept(Consumer<PollItem<T, A>> consumer);

  Optional<Serializable> getWatermark();

  boolean isSourceStopping();

  void setWatermarkComparator(java.util.Comparator<? extends Serializable> comparator);

  void onConnectionException(ConnectionException e);

  enum PollItemStatus {
    ACCEPTED, FILTERED_BY_WATERMARK, ALREADY_IN_PROCESS, SOURCE_STOPPING
  }

  interface PollItem<T, A> {

    SourceCallbackContext getSourceCallbackContext();

    PollItem<T, A> setResult(Result<T, A> result);

    PollItem<T, A> setWatermark(Serializable watermark);

    PollItem<T, A> setId(String id);
  }
}
