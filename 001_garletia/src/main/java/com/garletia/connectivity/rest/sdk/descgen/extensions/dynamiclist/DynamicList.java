/*
 * Abstract base for dynamic list definitions; it holds just the source location, which is later
 * copied into generated descriptors.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.amf.loader.Location;

public abstract class DynamicList {
  private final Location location;

  public DynamicList(Location location) {
    this.location = location;
  }

  public Location getLocation() {
    return location;
  }
}
