/*
 * Turns a DataWeave intersection type into a component by resolving it to another type. That type
 * goes back to the factory with the same name and outer. The patch decides, on each call, whether
 * resolution skips simplification. No component of its own is created; the result is whatever the
 * handler for the resolved type builds.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.ts.WeaveType;

class IntersectionTypeHandler extends TypeHandler {
  private final Patch patch;

  public IntersectionTypeHandler(ComponentRegistry componentRegistry, Patch patch) {
    super(componentRegistry);
    this.patch = patch;
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof IntersectionType;
  }

  @Override
  public String getTypeName() {
    return "IntersectionType";
  }

  @Override
  public Component make(DWType type, String typeName, Component outer, TypeFactory typeFactory) {
    assert type instanceof IntersectionType;
    // The decision is taken per call from outer and the factory, not once per handler. Both
    // branches cast to WeaveType, so the given DWType must be that implementation.
    if (patch.shouldApplySoftIntersectionResolution(outer, typeFactory)) {
      return typeFactory.make(
          WeaveTypeSimplifier.resolveIntersectionWithoutSimplification((WeaveType) type),
          typeName,
          outer);
    } else {
      return typeFactory.make(
          WeaveTypeSimplifier.resolveIntersection((WeaveType) type), typeName, outer);
    }
  }
}
