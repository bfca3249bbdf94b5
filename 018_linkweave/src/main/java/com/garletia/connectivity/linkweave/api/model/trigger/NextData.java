package com.garletia.connectivity.linkweave.api.model.trigger;

import java.io.Serializable;

/**
 * What the next page of a trigger poll needs: the poll state and the page token.
 */
public class NextData implements Serializable {

  private static final long serialVersionUID = 1L;

  private final NextPoll nextPoll;
  private final Serializable nextPage;

  public NextData(NextPoll nextPoll, Serializable nextPage) {
    this.nextPoll = nextPoll;
    this.nextPage = nextPage;
  }

  public NextPoll getNextPoll() {
    return nextPoll;
  }

  public Serializable getNextPage() {
    return nextPage;
  }

  @Override
  public String toString() {
    return "NextData{nextPoll=" + nextPoll + ", nextPage=" + nextPage + "}";
  }
}
