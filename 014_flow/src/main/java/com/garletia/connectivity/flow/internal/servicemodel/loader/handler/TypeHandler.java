/*
 * Base for per-type builders: handles says whether a DWType is accepted, make builds its Component
 * and receives the TypeFactory for nested types, and every handler holds the component registry.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;

import org.mule.weave.v2.api.tooling.ts.DWType;

abstract class TypeHandler {

  protected final ComponentRegistry componentRegistry;

  protected TypeHandler(ComponentRegistry componentRegistry) {
    this.componentRegistry = componentRegistry;
  }

  public abstract boolean handles(DWType type);

  public abstract String getTypeName();

  public abstract Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory);

}
