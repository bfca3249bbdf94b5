/*
 * Keeps a stack of names as a mutable list: addToPath pushes, popFromPath removes the last and
 * throws on an empty path.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class PathTracker {
  private final List<String> path;

  public PathTracker() {
    this.path = new ArrayList<>();
  }

  public void addToPath(String name) {
    path.add(name);
  }

  public void popFromPath() {
    path.remove(path.size() - 1);
  }
}
