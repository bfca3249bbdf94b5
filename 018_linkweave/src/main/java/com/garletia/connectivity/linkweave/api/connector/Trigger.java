package com.garletia.connectivity.linkweave.api.connector;

import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.trigger.NextPoll;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

/**
 * A trigger to poll over a connection.
 */
public interface Trigger {

  /**
   * Polls: with no poll state the poll starts from the initial watermark, with poll state but no
   * page it starts from the greatest watermark seen, and with a page it continues that poll.
   */
  OperationResult<? extends TriggerPage<? extends TriggerItem>> execute(Object parameters, @Nullable NextPoll nextPoll,
                                                                       @Nullable Serializable nextPage);

  Serializable getInitialWatermark(Object parameters);
}
