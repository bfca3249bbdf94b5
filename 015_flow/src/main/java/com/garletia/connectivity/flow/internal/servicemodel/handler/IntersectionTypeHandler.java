/*
 * Builds no component of its own for a DataWeave IntersectionType. It collapses the intersection
 * into one type with WeaveTypeSimplifier and hands that back to the type factory with the same
 * name and outer. An optional Patch decides on each call whether the intersection is resolved
 * without simplification.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.ts.WeaveType;

public class IntersectionTypeHandler extends TypeHandler {

    private final Patch patch;

    public IntersectionTypeHandler(ComponentRegistry componentRegistry, Patch patch) {
        super(componentRegistry);
        // patch may be null, and in that case make always takes the simplifying path.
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
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        assert (dwType instanceof IntersectionType);
        // Casting to WeaveType requires the DWType instance to also be a WeaveType, or a
        // ClassCastException follows. Passing the resolved type back through typeFactory.make lets
        // whichever handler accepts it build the component.
        if (patch != null && patch.shouldApplySoftIntersectionResolution(outer, typeFactory))
            return typeFactory.make(WeaveTypeSimplifier.resolveIntersectionWithoutSimplification((WeaveType) dwType), typeName, outer);
        else
            return typeFactory.make(WeaveTypeSimplifier.resolveIntersection((WeaveType) dwType), typeName, outer);
    }
}
