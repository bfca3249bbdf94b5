/*
 * Base for the handlers that turn one kind of DataWeave type into a component. handles says
 * whether a type belongs to the handler, and make builds it, with the TypeFactory passed in for
 * nested types.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import org.mule.weave.v2.api.tooling.ts.DWType;

public abstract class TypeHandler {

  protected final ComponentRegistry componentRegistry;

  protected TypeHandler(ComponentRegistry componentRegistry) {
    this.componentRegistry = componentRegistry;
  }

  public abstract boolean handles(DWType dwType);

  public abstract String getTypeName();

  public abstract Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory);
}
