/*
 * Sends a DataWeave type to the first handler whose handles test accepts it, passing the factory
 * itself so handlers can recurse into nested types. Plain make searches the simple handlers first
 * and then the provider-capable ones. makeWithProvider searches only the provider-capable handlers
 * and carries a component model along. One registry and one path tracker are shared by every
 * handler call made through a factory instance, so the tracker's path follows the current nesting
 * during provider builds.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.PathTracker;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.List;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWType;

class DefaultTypeFactory implements TypeFactory {

  private final List<TypeHandler> simpleHandlers;
  private final List<ProviderCapableTypeHandler> providerCapableTypeHandlers;
  private final ComponentRegistry componentRegistry;
  /**
   * Created per factory, so each factory instance tracks its own property path.
   */
  private final PathTracker pathTracker;

  public DefaultTypeFactory(
      ComponentRegistry componentRegistry,
      List<TypeHandler> simpleHandlers,
      List<ProviderCapableTypeHandler> providerCapableTypeHandlers) {
    this.componentRegistry = componentRegistry;
    this.simpleHandlers = simpleHandlers;
    this.providerCapableTypeHandlers = providerCapableTypeHandlers;
    this.pathTracker = new PathTracker();
  }

  @Override
  public Component make(DWType type, String typeName, Component outer) {
    // The first match wins, so a type accepted by a simple handler never reaches a
    // provider-capable one here. A type no handler accepts throws a RuntimeException naming the
    // type's class and the requested name.
    TypeHandler handler =
        Stream.concat(simpleHandlers.stream(), providerCapableTypeHandlers.stream())
            .filter(x -> x.handles(type))
            .findFirst()
            .orElseThrow(
                () ->
                    new RuntimeException(
                        "No handler found for type "
                            + type.getClass().getSimpleName()
                            + "("
                            + typeName
                            + ")"));

    return handler.make(type, typeName, outer, this);
  }

  @Override
  public Component make(DWType type, Component outer) {
    // The empty name marks the result as anonymous for the array and object handlers, which then
    // nest it under outer instead of the service component.
    return make(type, "", outer);
  }

  @Override
  public Component makeWithProvider(
      ExecutableComponentModel<?> componentModel, DWType type, String typeName, Component outer) {
    // A type accepted only by simple handlers, such as Boolean, throws here. ObjectTypeHandler
    // routes only object and reference values to this path.
    ProviderCapableTypeHandler handler =
        providerCapableTypeHandlers.stream()
            .filter(x -> x.handles(type))
            .findFirst()
            .orElseThrow(
                () ->
                    new RuntimeException(
                        "No handler found for type "
                            + type.getClass().getSimpleName()
                            + "("
                            + typeName
                            + ")"));

    return handler.makeWithProvider(componentModel, type, typeName, outer, this);
  }

  @Override
  public Component makeWithProvider(
      ExecutableComponentModel<?> componentModel, DWType type, Component outer) {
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
    return this.pathTracker;
  }
}
