/*
 * Union handler that keeps the base behavior: references inside unions are always resolved and
 * flattened, and nothing happens after unification.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;

import org.mule.weave.v2.api.tooling.ts.DWType;

class UnionTypeHandlerR256 extends UnionTypeHandler {

  UnionTypeHandlerR256(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  protected DWType[] unionElements(DWType type, boolean isPropertyComponent) {
    return super.unionElements(type, isPropertyComponent);
  }

  @Override
  void onComponentResolution(DWType resolvedUnion, Component outer) {
  }
}
