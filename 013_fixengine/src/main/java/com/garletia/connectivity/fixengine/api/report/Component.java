/*
 * Abstract base for report entries that describe a connector element. Each entry holds a fixed
 * component type, an optional name and location, and a path, and each subclass sets the type in
 * its constructor.
 */
package com.garletia.connectivity.fixengine.api.report;

import com.garletia.connectivity.fixengine.api.ConnectorComponentType;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;

@Getter
@ToString
@RequiredArgsConstructor
public abstract class Component {

  private final ConnectorComponentType type;
  private final @Nullable String name;
  private final @Nullable Location location;
  private final String path;
}
