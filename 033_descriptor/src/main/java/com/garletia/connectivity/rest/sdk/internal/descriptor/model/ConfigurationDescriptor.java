/*
 * Model of a configuration element holding one nullable refined flag and a source location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class ConfigurationDescriptor extends DescriptorElement {

  private final Boolean refined;

  public ConfigurationDescriptor(Boolean refined, DescriptorElementLocation location) {
    super(location);
    this.refined = refined;
  }

  public Boolean getRefined() {
    return refined;
  }
}
