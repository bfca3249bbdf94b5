package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;

/**
 * This class represents a trigger that allows to access to its parent trigger
 * and checks if the trigger was already visited.
 */
public class TriggerNode {

  /**
   * Stays null until setParent is called. Null marks a node with no recorded parent.
   */
  private TriggerNode parent = null;
  private TriggerDescriptor trigger;
  /**
   * Starts false, and only setVisited changes it, so callers must mark nodes themselves.
   */
  private boolean visited;

  public TriggerNode(TriggerDescriptor trigger) {
    this.trigger = trigger;
    this.visited = false;
  }

  public boolean isVisited(){
    return this.visited;
  }

  public void setVisited(boolean visited){
    this.visited = visited;
  }

  public TriggerNode getParent() {
    return this.parent;
  }
  public void setParent(TriggerNode parent){
    this.parent = parent;
  }

  public TriggerDescriptor getTrigger(){
    return this.trigger;
  }

  public void setTrigger(TriggerDescriptor trigger){
    this.trigger = trigger;
  }
}
