/*
 * Builds an object component, plus one property component per key of a DataWeave object type, and
 * builds each value's type recursively through the factory. Plain make only resolves types.
 * makeWithProvider also pushes each property name onto the factory's path tracker and sends object
 * and reference values down the provider path. It then attaches a binding worked out from the
 * component model and that path. In both methods the object is registered first so that properties
 * can point at its id. Each property is updated after its type id, and any binding, is set.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.BindingSupport;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ObjectTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;
import com.garletia.connectivity.flow.internal.util.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;

class ObjectTypeHandler extends ProviderCapableTypeHandler {

  private final BindingSupport bindingSupport = new BindingSupport();

  ObjectTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof ObjectType;
  }

  @Override
  public String getTypeName() {
    return "ObjectType";
  }

  @Override
  public Component make(DWType type, String typeName, Component outer, TypeFactory typeFactory) {
    assert type instanceof ObjectType;
    // A null or empty name makes the object anonymous: it has no name and is nested under outer. A
    // named object sits under the service component instead.
    boolean isAnonymous = typeName == null || typeName.isEmpty();
    ObjectType objectType = (ObjectType) type;

    ObjectTypeComponent objectTypeComponent = ObjectTypeComponent.builder()
        .name(isAnonymous ? "" : typeName)
        .outer(isAnonymous ? outer.getId() : componentRegistry.getServiceComponent().getId())
        .build();

    // Registration happens before the properties are walked, so a nested visit with an equal key
    // gets the partly built entry back. It does not walk the properties again.
    if (componentRegistry.isRegistered(objectTypeComponent)) {
      return componentRegistry.getComponent(objectTypeComponent.getKey());
    }

    objectTypeComponent = componentRegistry.registerComponent(objectTypeComponent);

    for (KeyValuePairType property : objectType.getProperties()) {
      // required is the inverse of an optional key, and description and label become null when
      // that metadata is absent.
      PropertyComponent propertyComponent = componentRegistry
          .registerComponent(PropertyComponent.builder().name(property.getKeyName())
              .description(MetadataUtils.getDescription(property).orElse(null))
              .required(!property.isOptionalKey())
              .label(MetadataUtils.getLabel(property).orElse(null))
              .nullable(TypeUtils.isFieldTypeNullable(property))
              .outer(objectTypeComponent.getId())
              .build());

      // The property is the outer and no name is passed, so object and array values become
      // anonymous types nested under this property.
      Component parameterType = typeFactory.make(property.getValue(), propertyComponent);
      parameterType = componentRegistry.registerComponent(parameterType);

      // Set propertyType
      propertyComponent.setPropertyType(parameterType.getId());
      // The property was stored before its type was known, so it is put again after
      // setPropertyType.
      componentRegistry.updateComponent(propertyComponent);
    }
    return objectTypeComponent;
  }

  @Override
  public Component makeWithProvider(
      ExecutableComponentModel<?> componentModel,
      DWType type,
      String typeName,
      Component outer,
      TypeFactory typeFactory) {
    assert type instanceof ObjectType;
    boolean isAnonymous = typeName == null || typeName.isEmpty();
    ObjectType objectType = (ObjectType) type;

    ObjectTypeComponent objectTypeComponent = ObjectTypeComponent.builder()
        .name(isAnonymous ? "" : typeName)
        .outer(isAnonymous ? outer.getId() : componentRegistry.getServiceComponent().getId())
        .build();

    if (componentRegistry.isRegistered(objectTypeComponent)) {
      return componentRegistry.getComponent(objectTypeComponent.getKey());
    }

    objectTypeComponent = componentRegistry.registerComponent(objectTypeComponent);

    for (KeyValuePairType property : objectType.getProperties()) {
      // The push happens before the value is built so that nested objects see the full path, for
      // example a then b for a.b. The popFromPath at the end of the loop must stay paired with
      // this push.
      typeFactory.getPathTracker().addToPath(property.getKeyName());

      PropertyComponent propertyComponent = componentRegistry
          .registerComponent(PropertyComponent.builder().name(property.getKeyName())
              .description(MetadataUtils.getDescription(property).orElse(null))
              .required(!property.isOptionalKey())
              .label(MetadataUtils.getLabel(property).orElse(null))
              .nullable(TypeUtils.isFieldTypeNullable(property))
              .outer(objectTypeComponent.getId())
              .build());

      Component parameterType;
      // Only object and reference values take the provider path. Any other type, arrays included,
      // is built with plain make and so gets no component model.
      if (!(property.getValue() instanceof ObjectType)
          && !(property.getValue() instanceof ReferenceType)) {
        parameterType = typeFactory.make(property.getValue(), propertyComponent);
      } else {
        parameterType = typeFactory.makeWithProvider(componentModel, property.getValue(),
            propertyComponent);
      }
      parameterType = componentRegistry.registerComponent(parameterType);

      // Set propertyType
      propertyComponent.setPropertyType(parameterType.getId());

      // At this point the path ends with the current property name, because nested provider calls
      // pop what they push.
      List<String> path = typeFactory.getPathTracker().getPath();
      // A binding is set only when one is found; otherwise the binding stays unset.
      bindingSupport.getPropertyBinding(componentModel, property, path)
          .ifPresent(propertyComponent::setBinding);
      componentRegistry.updateComponent(propertyComponent);
      // Removes this property's name so that the next sibling starts from the parent's path.
      typeFactory.getPathTracker().popFromPath();
    }
    return objectTypeComponent;
  }
}
