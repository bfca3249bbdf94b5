package com.garletia.connectivity.linkweave.api.model.trigger;

import com.garletia.connectivity.linkweave.api.interpreter.EagerPage;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A page of trigger items, with the state of the poll it belongs to.
 *
 * @param <T> the item type
 */
public class TriggerPage<T extends TriggerItem> extends EagerPage<T> {

  private static final long serialVersionUID = 1L;

  private final NextPoll nextPoll;

  public TriggerPage(List<T> items, @Nullable Serializable nextPage, NextPoll nextPoll) {
    super(items, nextPage);
    this.nextPoll = Objects.requireNonNull(nextPoll, "nextPoll");
  }

  public NextPoll getNextPoll() {
    return nextPoll;
  }

  /** What to ask the next page of this poll with; only for a page that has a next page. */
  public NextData getNextData() {
    return new NextData(nextPoll, getNextPage().orElseThrow(() -> new IllegalStateException("This is the last page of the poll")));
  }
}
