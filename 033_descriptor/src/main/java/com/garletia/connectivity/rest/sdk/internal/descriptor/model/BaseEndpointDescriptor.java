/*
 * Abstract base for endpoint models. Subclasses must supply an operation identifier string, and
 * all of them carry an overrides slot.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public abstract class BaseEndpointDescriptor extends DescriptorElement {

  /**
   * The constructor does not set this, so it stays null until setOverrides is called.
   */
  protected OverridesRequestDescriptor overrides;

  public BaseEndpointDescriptor(
      DescriptorElementLocation location) {
    super(location);
  }

  public abstract String getOperationStringIdentifier();

  public void setOverrides(OverridesRequestDescriptor override) {
    overrides = override;
  }

  public OverridesRequestDescriptor getOverrides() {
    return overrides;
  }
}
