/*
 * Turns a DWType into a Component by delegating to the first registered handler whose handles()
 * accepts the type. The factory passes itself to that handler so it can recurse into nested types.
 * make searches the simple handlers before the provider-capable ones, while makeWithProvider
 * searches only the provider-capable handlers. The registry and a per-factory PathTracker are
 * exposed so that handlers share them.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ProviderCapableTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.TypeHandler;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.List;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWType;

public abstract class DefaultTypeFactory implements TypeFactory {

  private final List<TypeHandler> simpleHandlers;
  private final List<ProviderCapableTypeHandler> providerCapableTypeHandlers;
  private final ComponentRegistry componentRegistry;
  private final PathTracker pathTracker;

  public DefaultTypeFactory(ComponentRegistry componentRegistry,
                            List<TypeHandler> simpleHandlers,
                            List<ProviderCapableTypeHandler> providerCapableTypeHandlers) {
    this.componentRegistry = componentRegistry;
    this.simpleHandlers = simpleHandlers;
    this.providerCapableTypeHandlers = providerCapableTypeHandlers;
    // One PathTracker per factory, shared by every handler through getPathTracker.
    this.pathTracker = new PathTracker();
  }

  @Override
  public Component make(DWType type, String typeName, Component outer) {
    // List order decides which handler wins, and simple handlers are checked first. If no handler
    // matches, a RuntimeException names the type class and the type name.
    TypeHandler handler = Stream.concat(simpleHandlers.stream(), providerCapableTypeHandlers.stream())
        .filter(x -> x.handles(type)).findFirst()
        .orElseThrow(() -> new RuntimeException("No handler found for type " + type.getClass()
            .getSimpleName() + "(" + typeName + ")"));
    return handler.make(type, typeName, outer, this);
  }

  @Override
  public Component make(DWType type, Component outer) {
    // Uses an empty type name when none is given.
    return make(type, "", outer);
  }

  @Override
  public Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType type, String typeName,
                                    Component outer) {
    // Only provider-capable handlers are searched, so a type that only a simple handler accepts
    // throws here.
    ProviderCapableTypeHandler handler = providerCapableTypeHandlers.stream()
        .filter(x -> x.handles(type)).findFirst()
        .orElseThrow(() -> new RuntimeException("No handler found for type " + type.getClass()
            .getSimpleName() + "(" + typeName + ")"));
    return handler.makeWithProvider(componentModel, type, typeName, outer, this);
  }

  @Override
  public Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType type, Component outer) {
    return makeWithProvider(componentModel, type, "", outer);
  }

  @Override
  public List<ProviderCapableTypeHandler> getProviderCapableTypeHandlers() {
    return providerCapableTypeHandlers;
  }

  @Override
  public ComponentRegistry getComponentRegistry() {
    return componentRegistry;
  }

  @Override
  public PathTracker getPathTracker() {
    return pathTracker;
  }
}
