/*
 * A singly linked path of components, where each node holds a nullable name and a ComponentType
 * and points to the next node. Paths are built from a component list or parsed from a
 * "name#TYPE/name#TYPE" string, and toString writes that same format so the Gson adapter can
 * round-trip them. add, removeTail and to work on a deep copy and leave the receiver unchanged.
 * Equality compares the whole remaining chain and treats blank names as equal.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ComponentType;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;

public class ComponentPath implements Iterable<ComponentPath> {

  @Getter
  private final @Nullable String name;
  @Getter
  private final ComponentType componentType;

  @Getter
  @Setter
  private @Nullable ComponentPath next;

  public ComponentPath(@Nullable String name, ComponentType componentType) {
    this.name = name;
    this.componentType = componentType;
  }

  /**
   * Links the nodes in list order, and the first component becomes the head.
   */
  public static ComponentPath fromComponents(List<Component> components) {
    ComponentPath root = null;
    ComponentPath current = null;

    for (Component component : components) {
      ComponentPath componentPath = new ComponentPath(component.getName(), component.getComponentType());
      if (root == null) {
        root = componentPath;
        current = root;
      } else {
        //noinspection ConstantConditions
        current.next = componentPath;
        current = componentPath;
      }
    }

    // root is only null when there are no components
    //noinspection ConstantConditions
    return root;
  }

  public ComponentPath getTail() {
    ComponentPath tail = this;
    while (tail.next != null) {
      tail = tail.next;
    }
    return tail;
  }

  /**
   * The appended path is linked by reference, not copied, so later changes to it show up in the
   * result.
   */
  public ComponentPath add(ComponentPath path) {
    ComponentPath head = copy();
    head.getTail().next = path;
    return head;
  }

  /**
   * Unlinks the last node of the copy, so A/B/C becomes A/B. A single-node path is returned as an
   * unchanged copy because the loop never runs.
   */
  public ComponentPath removeTail() {
    ComponentPath head = copy();
    ComponentPath current = head;
    while (current.next != null) {
      if (current.next.next == null) {
        current.next = null;
        break;
      }
      current = current.next;
    }
    return head;
  }

  /**
   * Segments without '#' get a null name: "orders#SERVICE" gives name "orders", while "SERVICE"
   * gives a null name. An unknown type makes valueOf throw, and input made only of slashes yields
   * no parts, which triggers the exception below.
   */
  public static ComponentPath fromTopDown(String path) {
    // Create component path from topDown path
    String[] parts = path.split("/");
    ComponentPath root = null;
    ComponentPath current = null;
    for (String part : parts) {
      String[] nameType = part.split("#");
      String name = nameType.length > 1 ? nameType[0] : null;
      String type = nameType.length > 1 ? nameType[1] : nameType[0];
      ComponentPath component = new ComponentPath(name, ComponentType.valueOf(type));
      if (root == null) {
        root = component;
        current = root;
      } else {
        current.setNext(component);
        current = component;
      }
    }
    if (root == null) {
      throw new IllegalStateException("Unable to parse component path: " + path);
    }
    return root;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    ComponentPath current = this;
    while (current != null) {
      // A null name is written as "#TYPE", which reads back as an empty name that equals still
      // matches through the blank-name rule.
      sb.append(current.getName() != null ? current.getName() : "")
          .append("#")
          .append(current.getComponentType());
      current = current.next;
      if (current != null) {
        sb.append("/");
      }
    }
    return sb.toString();
  }

  @Override
  public Iterator<ComponentPath> iterator() {
    // Visits this node and then each following node.
    return new Iterator<ComponentPath>() {

      private @Nullable ComponentPath next = ComponentPath.this;

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public ComponentPath next() {
        if (next == null) {
          throw new NoSuchElementException();
        }
        //noinspection ConstantConditions
        ComponentPath prev = next;
        next = next.next;
        return prev;
      }
    };
  }

  /**
   * Cuts the copy right after the first non-head node equal to `to`. Because equals compares the
   * whole remaining chain, `to` must match a full suffix: A/B/C with to = B/C gives A/B. If
   * nothing matches, the full copy is returned.
   */
  public ComponentPath to(ComponentPath to) {
    ComponentPath head = copy();
    ComponentPath current = head;

    // The head itself is skipped, so the comparison starts at the second component
    while (current.next != null) {
      // Move to the next component
      current = current.next;
      if (current.equals(to)) {
        current.next = null;
        break;
      }
    }
    return head;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ComponentPath that = (ComponentPath) o;
    return (Objects.equals(name, that.name)
        || StringUtils.isBlank(name) && StringUtils.isBlank(that.name))
        && componentType == that.componentType &&
        Objects.equals(
            next,
            that.next);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, componentType, next);
  }

  /**
   * Recursive deep copy, with recursion depth equal to the path length.
   */
  private ComponentPath copy() {
    ComponentPath head = new ComponentPath(name, componentType);
    if (next != null) {
      head.next = next.copy();
    }
    return head;
  }

  public static class ComponentPathTypeAdapter extends TypeAdapter<ComponentPath> {

    @Override
    public void write(JsonWriter out, ComponentPath value) throws IOException {
      out.value(value.toString());
    }

    @Override
    public ComponentPath read(JsonReader in) throws IOException {
      return ComponentPath.fromTopDown(in.nextString());
    }

  }
}
