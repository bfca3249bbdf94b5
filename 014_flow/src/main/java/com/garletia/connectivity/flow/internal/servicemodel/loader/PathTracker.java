/*
 * Stack of field names for the current nesting path; popFromPath on an empty path throws
 * IndexOutOfBoundsException.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class PathTracker {

  private final List<String> path = new ArrayList<>();

  public void addToPath(String name) {
    path.add(name);
  }

  public void popFromPath() {
    path.remove(path.size() - 1);
  }

}
