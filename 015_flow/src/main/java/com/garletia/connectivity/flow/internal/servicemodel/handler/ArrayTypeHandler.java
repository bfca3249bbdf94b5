/*
 * Builds an array component for a DataWeave ArrayType and registers it. It then asks the type
 * factory to build the element type with the array as its outer, and links the two by id. A
 * TypeContext fixed at construction decides whether the array's type name is passed on to the
 * element; the one-argument constructor uses STATIC.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.ArrayTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeContext;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;

public class ArrayTypeHandler extends TypeHandler {

    private final TypeContext typeContext;

    public ArrayTypeHandler(ComponentRegistry componentRegistry) {
        // STATIC passes the array's name on to its element type, as resolveElementTypeName shows.
        this(componentRegistry, TypeContext.STATIC);
    }

    public ArrayTypeHandler(ComponentRegistry componentRegistry, TypeContext typeContext) {
        super(componentRegistry);
        this.typeContext = typeContext;
    }

    @Override
    public boolean handles(DWType type) {
        return type instanceof ArrayType;
    }

    @Override
    public String getTypeName() {
        return "Array";
    }

    @Override
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        assert (dwType instanceof ArrayType);
        ArrayType arrayType = (ArrayType) dwType;

        // A named array is anchored to the service component, while an unnamed one (null or "")
        // hangs off the caller's outer, which must then be non-null. It is registered before its
        // element is built so the element can use it as its outer.
        ArrayTypeComponent arrayTypeComponent = componentRegistry.registerComponent(ArrayTypeComponent.builder()
                .name(typeName)
                .outer(typeName != null && !typeName.isEmpty() ? componentRegistry.getServiceComponent().getId() : outer.getId())
                .build());

        Component elementType = typeFactory.make(arrayType.arrayOf(), resolveElementTypeName(typeName), arrayTypeComponent);
        // The element id is read from the component registerComponent returns, not from the one
        // just built.
        elementType = componentRegistry.registerComponent(elementType);
        arrayTypeComponent.setElementType(elementType.getId());
        // The element link is set after registration, so this update is what stores it in the
        // registry.
        componentRegistry.updateComponent(arrayTypeComponent);
        return arrayTypeComponent;
    }

    protected String resolveElementTypeName(String typeName) {
        // Under DYNAMIC the element is built anonymous: an array named "Orders" gives its element
        // the name null. In any other context the element also receives "Orders".
        return typeContext == TypeContext.DYNAMIC ? null : typeName;
    }
}
