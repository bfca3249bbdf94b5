/*
 * Builds an array component for a DataWeave array type and builds its element type recursively
 * through the type factory. The array is registered before the element is made so that the element
 * can use the array's id as its outer. The element's id is then written back into the array, and
 * the registry entry is refreshed.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.ArrayTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;

class ArrayTypeHandler extends TypeHandler {

  ArrayTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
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
  public Component make(DWType type, String typeName, Component outer, TypeFactory typeFactory) {
    assert type instanceof ArrayType;
    ArrayType arrayType = (ArrayType) type;

    // An unnamed array is nested under the given outer, while a named one sits under the service
    // component. The same name is passed down to the element, so a named array of objects yields a
    // named object type.
    ArrayTypeComponent arrayTypeComponent = componentRegistry
        .registerComponent(ArrayTypeComponent.builder().name(typeName)
            .outer((typeName == null || typeName.isEmpty()) ? outer.getId() : componentRegistry
                .getServiceComponent().getId())
            .build());
    Component elementType = typeFactory.make(arrayType.arrayOf(), typeName, arrayTypeComponent);
    // If an equal unique component is already stored, registering returns that stored instance, so
    // the id used below is always the registry's.
    elementType = componentRegistry.registerComponent(elementType);

    // Set elementType
    arrayTypeComponent.setElementType(elementType.getId());
    // setElementType changed the object after it was stored, so it is put again by key. This
    // throws if the array was never registered.
    componentRegistry.updateComponent(arrayTypeComponent);

    return arrayTypeComponent;
  }
}
