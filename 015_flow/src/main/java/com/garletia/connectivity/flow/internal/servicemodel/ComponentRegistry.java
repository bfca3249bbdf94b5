/*
 * Holds components in a map keyed by getKey() and assigns each new component a sequential string
 * id from an AtomicLong. Components point to their parent by id through getOuter, and getPath
 * follows those links to build a root-first ComponentPath. The service component is looked up
 * under the key ComponentType.SERVICE.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ComponentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;

public class ComponentRegistry {

  @Getter
  private final Map<Object, Component> components = new HashMap<>();
  private final AtomicLong sequence = new AtomicLong();

  public Component getServiceComponent() {
    Component serviceComponent = components.get(ComponentType.SERVICE);
    Objects.requireNonNull(serviceComponent, "Service Component not initialized");
    return serviceComponent;
  }

  /**
   * A unique component whose key is already present is not stored. The stored instance is
   * returned, and it may differ from the argument. A non-unique component replaces any entry with
   * the same key.
   */
  public <T extends Component> T registerComponent(T component) {
    Objects.requireNonNull(component);
    if (!component.isUnique() || !components.containsKey(component.getKey())) {
      // check id and if it does not have an id assign it one.
      if (component.getId() == null) {
        // Ids start at "1". getComponentsOrderedById parses every id as a long, so ids set
        // elsewhere must be numeric.
        component.setId(String.valueOf(sequence.incrementAndGet()));
      }
      components.put(component.getKey(), component);
    }
    //noinspection unchecked
    return (T) components.get(component.getKey());
  }

  public void updateComponent(Component component) {
    Objects.requireNonNull(component);
    if (!isRegistered(component)) {
      throw new IllegalStateException("Component " + component + " is not registered");
    }
    components.put(component.getKey(), component);
  }

  public boolean isRegistered(Component component) {
    Objects.requireNonNull(component);
    return components.containsKey(component.getKey());
  }

  public Component getComponent(Object key) {
    return components.get(key);
  }

  public Optional<Component> getComponentById(String id) {
    // Linear scan that returns the first match in HashMap iteration order.
    return components.values().stream().filter(c -> c.getId().equals(id)).findFirst();
  }

  public Optional<Component> getComponentByName(String name) {
    return components.values().stream().filter(c -> c.getName().equals(name)).findFirst();
  }

  /**
   * Walks outward until no component has the outer id, then reverses the list so the outermost
   * component comes first. For example, a field inside an operation inside a service gives
   * service/operation/field.
   */
  public ComponentPath getPath(Component component) {
    List<Component> components = new ArrayList<>();
    while (component != null) {
      components.add(component);
      component = getComponentById(component.getOuter()).orElse(null);
    }
    Collections.reverse(components);
    return ComponentPath.fromComponents(components);
  }

  public List<Component> getComponentsOrderedById() {
    return components.entrySet().stream()
        .sorted(Comparator.comparing(x -> Long.valueOf(x.getValue().getId())))
        .map(Map.Entry::getValue)
        .toList();
  }

}
