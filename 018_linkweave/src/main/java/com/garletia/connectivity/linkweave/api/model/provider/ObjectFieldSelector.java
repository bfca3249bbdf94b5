package com.garletia.connectivity.linkweave.api.model.provider;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * A path of field names in an object type. An absolute selector starts at the root ("/a/b", and
 * "/" is the root itself); a relative one ("a/b", "../c") is resolved against another selector.
 * A field marked "[*]" ("/items[*]/id") is expected to be an array whose items the rest of the
 * path goes into.
 */
public class ObjectFieldSelector implements TypeReferenceExpression, Serializable {

  private static final long serialVersionUID = 1L;

  private static final String PARENT = "..";
  private static final String ARRAY_MARKER = "[*]";

  private final boolean relative;
  private final String[] path;
  private final boolean[] arrayMarkers;

  /** Fields written with the "[*]" marker are recorded as marked. */
  public ObjectFieldSelector(boolean relative, String... path) {
    this.relative = relative;
    this.path = new String[path.length];
    this.arrayMarkers = new boolean[path.length];
    for (int i = 0; i < path.length; i++) {
      arrayMarkers[i] = path[i].endsWith(ARRAY_MARKER);
      this.path[i] = arrayMarkers[i] ? path[i].substring(0, path[i].length() - ARRAY_MARKER.length()) : path[i];
    }
  }

  public ObjectFieldSelector(boolean relative, List<String> path) {
    this(relative, path.toArray(String[]::new));
  }

  /**
   * "/a/b" gives an absolute selector of [a, b], "a/b" a relative one; empty segments are
   * dropped.
   */
  public static ObjectFieldSelector create(boolean relative, List<String> path) {
    return new ObjectFieldSelector(relative, path);
  }

  public static ObjectFieldSelector create(String selector) {
    boolean relative = !selector.startsWith("/");
    return new ObjectFieldSelector(relative, Arrays.stream(selector.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new));
  }

  public boolean isRelative() {
    return relative;
  }

  public String[] getPath() {
    return path.clone();
  }

  /** Whether the field at the index is marked "[*]". */
  public boolean hasArrayMarker(int index) {
    return arrayMarkers[index];
  }

  private String[] markedPath() {
    String[] marked = new String[path.length];
    for (int i = 0; i < path.length; i++) {
      marked[i] = arrayMarkers[i] ? path[i] + ARRAY_MARKER : path[i];
    }
    return marked;
  }

  /**
   * An absolute selector is returned as it is; a relative one is appended to this one, each ".."
   * dropping the last segment.
   */
  public ObjectFieldSelector resolve(ObjectFieldSelector selector) {
    if (!selector.relative) {
      return selector;
    }
    List<String> resolved = new ArrayList<>(Arrays.asList(markedPath()));
    for (String segment : selector.markedPath()) {
      if (PARENT.equals(segment)) {
        if (resolved.isEmpty()) {
          throw new IllegalArgumentException("Selector '" + selector + "' goes above the root of '" + this + "'");
        }
        resolved.remove(resolved.size() - 1);
      } else {
        resolved.add(segment);
      }
    }
    return new ObjectFieldSelector(relative, resolved);
  }

  /**
   * The type this selector reaches in the given type, following object properties (references,
   * intersections and unions resolved) and, after a field marked "[*]", its array's items; empty
   * when a field does not exist.
   */
  public Optional<DWType> evaluateOn(DWType type) {
    DWType current = type;
    for (int i = 0; i < path.length; i++) {
      try {
        Optional<DWType> next = TypeUtils.getObjectPropertyType(current, path[i]);
        if (next.isEmpty()) {
          return Optional.empty();
        }
        current = next.get();
        // The segments after a marked array go into its items; a marked last field gives the array.
        if (arrayMarkers[i] && i < path.length - 1 && current instanceof ArrayType array) {
          current = array.arrayOf();
        }
      } catch (IllegalStateException notAnObject) {
        return Optional.empty();
      }
    }
    return Optional.of(current);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectFieldSelector s && relative == s.relative && Arrays.equals(path, s.path)
        && Arrays.equals(arrayMarkers, s.arrayMarkers);
  }

  @Override
  public int hashCode() {
    return 31 * Boolean.hashCode(relative) + Arrays.hashCode(path);
  }

  @Override
  public String toString() {
    return (relative ? "" : "/") + String.join("/", markedPath());
  }
}
