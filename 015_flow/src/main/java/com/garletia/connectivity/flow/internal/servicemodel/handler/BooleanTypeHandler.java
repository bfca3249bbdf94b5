/*
 * Turns a DataWeave BooleanType into a primitive component named "Boolean" anchored to the service
 * component. handles() accepts only BooleanType. make() ignores the given name and outer and
 * returns a new component that it does not register.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;

public class BooleanTypeHandler extends TypeHandler {

    public BooleanTypeHandler(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    @Override
    public boolean handles(DWType type) {
        return type instanceof BooleanType;
    }

    @Override
    public String getTypeName() {
        return "Boolean";
    }

    @Override
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        // The assert checks the type only when assertions are enabled, and make never reads dwType
        // beyond it.
        assert (dwType instanceof BooleanType);
        return PrimitiveTypeComponent.builder()
                .name(getTypeName())
                .outer(componentRegistry.getServiceComponent().getId())
                .build();
    }
}
