/*
 * Base class that gives each subclass a new placeholder parameter with both values set to null.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

public abstract class SecurityDefaultParameters {

  public SecurityDefaultParameter empty() {
    return new SecurityDefaultParameter(null, null);
  }
}
