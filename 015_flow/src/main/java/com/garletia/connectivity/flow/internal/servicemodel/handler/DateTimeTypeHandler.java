/*
 * Maps a DataWeave DateTimeType to a primitive component named "Datetime" anchored to the service
 * component. make() reads neither the type, the name nor the outer it is given, so each call
 * yields an equal new component, left unregistered for the caller.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DateTimeType;

public class DateTimeTypeHandler extends TypeHandler {

    public DateTimeTypeHandler(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    @Override
    public boolean handles(DWType type) {
        return type instanceof DateTimeType;
    }

    @Override
    public String getTypeName() {
        return "Datetime";
    }

    @Override
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        // There is no assert here, so any DWType passed in directly also produces a "Datetime"
        // component.
        return PrimitiveTypeComponent.builder()
                .name(getTypeName())
                .outer(componentRegistry.getServiceComponent().getId())
                .build();
    }
}
