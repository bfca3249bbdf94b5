package com.garletia.connectivity.rest.sdk.internal.connectormodel.operation;

/**
 * An operation given by a class of its own (fqn).
 */
public class ConnectorNativeOperation extends ConnectorOperation {

  public ConnectorNativeOperation(String internalName, boolean privateOperation, String fqn) {
    super(internalName, privateOperation, fqn);
  }
}
