/*
 * Marks type handlers that, besides make(), can build a component with an ExecutableComponentModel
 * at hand, so nested properties can be bound to that model. Subclasses implement both entry points
 * with the same name, outer and factory arguments.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import org.mule.weave.v2.api.tooling.ts.DWType;

public abstract class ProviderCapableTypeHandler extends TypeHandler {

    public ProviderCapableTypeHandler(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    /**
     * Like make, but also takes the ExecutableComponentModel for binding resolution.
     */
    public abstract Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType dwType, String typeName, Component outer, TypeFactory typeFactory);
}
