/*
 * Holds every component in one map keyed by each component's own key, with a counter that hands
 * out ids "1", "2", "3" and so on to components registered without one. A unique component whose
 * key is already present is not replaced, and the stored instance is returned instead; non-unique
 * components overwrite any entry with the same key. The service component is looked up under the
 * ComponentType.SERVICE key, and outer ids link components into a chain that getPath follows
 * upward.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.ComponentPath;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ComponentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;

/**
 * Store the registered Components
 */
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
   * Returns the instance actually stored, which may differ from the argument: if a unique
   * component with key K is already present, the argument is ignored, gets no id, and the earlier
   * instance comes back.
   */
  public <T extends Component> T registerComponent(T component) {
    Objects.requireNonNull(component);
    if (!component.isUnique() || !components.containsKey(component.getKey())) {
      if (component.getId() == null) {
        component.setId(String.valueOf(sequence.incrementAndGet()));
      }
      components.put(component.getKey(), component);
    }
    return (T) components.get(component.getKey());
  }

  /**
   * Replaces the entry under the component's key; it only accepts components whose key is already
   * present.
   */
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

  /**
   * Linear scan over all stored components, returning the first whose id matches; unknown ids give
   * an empty result.
   */
  public Optional<Component> getComponentById(String id) {
    return components.values().stream().filter(c -> c.getId().equals(id)).findFirst();
  }

  /**
   * Walks outer ids upward until no component has the outer id, then reverses, so the root comes
   * first; a type under a parameter under an operation under the service yields service,
   * operation, parameter, type.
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


}
