/*
 * Registry of context and configuration objects, each stored under its runtime class and fetched
 * by any class or interface it is assignable to.
 */
package com.garletia.connectivity.codegen.internal.contexts;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CodegenContext {

  private final Map<Class<?>, Object> contexts = new HashMap<>();
  private final Map<Class<?>, Object> configurations = new HashMap<>();

  /**
   * A second object of the same runtime class replaces the first.
   */
  public <T> void addContext(T context) {
    contexts.put(context.getClass(), context);
  }

  public <T> T getContext(Class<T> contextClass) {
    // The first key assignable to the requested type wins; with several matches, the pick follows
    // HashMap order. No match throws IllegalArgumentException.
    Class<?> classKey =
        contexts.keySet().stream()
            .filter(contextClass::isAssignableFrom)
            .findFirst()
            .orElseThrow(
                () -> new IllegalArgumentException("No context found for " + contextClass.getName()));
    return contextClass.cast(contexts.get(classKey));
  }

  public Set<Class<?>> getAvailableContexts() {
    // A copy, so callers cannot change the registered keys.
    return new HashSet<>(contexts.keySet());
  }

  public <T> void addConfiguration(T configuration) {
    configurations.put(configuration.getClass(), configuration);
  }

  /**
   * Same lookup rules as getContext.
   */
  public <T> T getConfiguration(Class<T> configurationClass) {
    Class<?> classKey =
        configurations.keySet().stream()
            .filter(configurationClass::isAssignableFrom)
            .findFirst()
            .orElseThrow(
                () -> new IllegalArgumentException("No context found for " + configurationClass.getName()));
    return configurationClass.cast(configurations.get(classKey));
  }

  public Set<Class<?>> getAvailableConfigurations() {
    return new HashSet<>(configurations.keySet());
  }
}
