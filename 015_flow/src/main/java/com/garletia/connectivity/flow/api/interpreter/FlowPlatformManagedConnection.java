package com.garletia.connectivity.flow.api.interpreter;

import com.garletia.connectivity.linkweave.api.interpreter.PlatformManagedConnection;
import com.garletia.connectivity.linkweave.api.model.Model;

/**
 * The {@link FlowPlatformManagedConnection} is a platform managed connection
 * bound to the default HTTP flow platform managed connection provider model.
 */
public class FlowPlatformManagedConnection extends PlatformManagedConnection {

  /**
   * All instances share one model, so every connection binds to the same provider identifier. The
   * empty body makes this an anonymous subclass of Model.
   */
  private static final Model FLOW_PLATFORM_MANAGED_CONNECTION_MODEL = new Model(
      "com::mulesoft::connectivity::flow::transport::Http::defaultHttpFlowPlatformManagedConnectionProvider") {};

  protected FlowPlatformManagedConnection(Object info) {
    super(FLOW_PLATFORM_MANAGED_CONNECTION_MODEL, info);
  }

  /**
   * Same as the constructor. info is passed to the base class as given.
   */
  public static FlowPlatformManagedConnection of(Object info) {
    return new FlowPlatformManagedConnection(info);
  }
}
