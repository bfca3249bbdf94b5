/*
 * Maps a DataWeave LocalDateType to a primitive component named "Date" anchored to the service
 * component. Like the boolean and datetime handlers, make() ignores its name and outer arguments
 * and returns a fresh component that it does not register.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.LocalDateType;

public class LocalDateTypeHandler extends TypeHandler {

    public LocalDateTypeHandler(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    @Override
    public boolean handles(DWType type) {
        return type instanceof LocalDateType;
    }

    @Override
    public String getTypeName() {
        return "Date";
    }

    @Override
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        // With no assert, any DWType passed in still yields a "Date" component.
        return PrimitiveTypeComponent.builder()
                .name(getTypeName())
                .outer(componentRegistry.getServiceComponent().getId())
                .build();
    }
}
