package com.garletia.connectivity.flow.internal.servicemodel.r256;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.handler.UnionTypeHandler;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Handles union types with the R256 logic: union elements are taken as the
 * base handler computes them and nothing is added on component resolution.
 */
public class UnionTypeHandlerR256 extends UnionTypeHandler {
    public UnionTypeHandlerR256(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    /**
     * Nested unions in property components are left as the base handler returns them;
     * UnionTypeHandlerR260 flattens them instead.
     */
    @Override
    protected DWType[] unionElements(DWType type, boolean isPropertyComponent) {
        return super.unionElements(type, isPropertyComponent);
    }

    /**
     * The outer component's description and label are never filled in from the resolved union.
     */
    @Override
    protected void onComponentResolution(DWType resolvedUnion, Component outer) {
        // no-op
    }
}
