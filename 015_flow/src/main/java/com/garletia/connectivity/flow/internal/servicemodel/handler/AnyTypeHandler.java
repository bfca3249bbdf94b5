/*
 * Maps DataWeave AnyType and NullType values to one primitive component named "AnyType" whose
 * outer is the service component. handles() accepts either type, and make() builds the component
 * without registering it, leaving that to the caller.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import org.mule.weave.v2.api.tooling.ts.AnyType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.ts.NullType;

public class AnyTypeHandler extends TypeHandler {

    public AnyTypeHandler(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    @Override
    public boolean handles(DWType type) {
        // NullType is grouped here too, so a type that is only null yields the same "AnyType"
        // component as an any type.
        return type instanceof AnyType || type instanceof NullType;
    }

    @Override
    public String getTypeName() {
        return "AnyType";
    }

    @Override
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        // The type name and outer passed in are ignored; each call returns a new, unregistered
        // component anchored to the service component.
        return PrimitiveTypeComponent.builder()
                .name(getTypeName())
                .outer(componentRegistry.getServiceComponent().getId())
                .build();
    }
}
