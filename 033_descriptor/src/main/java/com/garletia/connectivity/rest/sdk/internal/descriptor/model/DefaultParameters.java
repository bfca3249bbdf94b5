/*
 * Abstract common type for the security default parameter models, each with a location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public abstract class DefaultParameters extends DescriptorElement {

  public DefaultParameters(DescriptorElementLocation location) {
    super(location);
  }
}
