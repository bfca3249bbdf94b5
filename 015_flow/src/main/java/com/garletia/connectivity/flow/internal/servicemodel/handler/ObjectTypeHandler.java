/*
 * Builds an object component for a DataWeave ObjectType, plus one property component per key whose
 * type is built recursively through the type factory. make() and makeWithProvider() share the same
 * naming, reuse and registration steps. The provider variant also records each key in the
 * factory's path tracker and sends object and reference values back through makeWithProvider. It
 * then attaches a binding from BindingSupport. The object is registered before its properties are
 * built, so a nested build that produces the same key finds the registered component.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ObjectComponentsFactory;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.internal.servicemodel.BindingSupport;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.util.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;

public class ObjectTypeHandler extends ProviderCapableTypeHandler {

    /**
     * Built from the serializer at construction; only makeWithProvider uses it, to derive property
     * bindings.
     */
    private final BindingSupport bindingSupport;

    public ObjectTypeHandler(ComponentRegistry componentRegistry, ObjectComponentsFactory.Serializer serializer) {
        super(componentRegistry);
        this.bindingSupport = new BindingSupport(serializer);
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
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        assert (dwType instanceof ObjectType);
        // A null or empty name makes the object anonymous. It then takes the type id from
        // metadata, or "" if there is none, and hangs off the caller's outer, which must be
        // non-null. A named object is anchored to the service component.
        boolean isAnonymous = typeName == null || typeName.isEmpty();
        ObjectType objectType = (ObjectType) dwType;
        ObjectTypeComponent objectTypeComponent = ObjectTypeComponent.builder()
                .name(isAnonymous ? MetadataUtils.getTypeId(dwType).orElse("") : typeName)
                .outer(isAnonymous ? outer.getId() : componentRegistry.getServiceComponent().getId())
                .build();

        // Lookup is by the component's key, so a second ObjectType with the same name and outer
        // returns the first component, and its properties are neither rebuilt nor merged.
        if (componentRegistry.isRegistered(objectTypeComponent)) {
            // Return the registered object type component instead of the new instance
            return componentRegistry.getComponent(objectTypeComponent.getKey());
        }

        // Registering before the loop gives the object an id to serve as each property's outer.
        objectTypeComponent = componentRegistry.registerComponent(objectTypeComponent);
        for (KeyValuePairType property : objectType.getProperties()) {
            // required is the inverse of the optional-key flag; description and label stay null
            // when the metadata lacks them.
            PropertyComponent propertyComponent = componentRegistry.registerComponent(PropertyComponent.builder()
                    .name(property.getKeyName())
                    .description(MetadataUtils.getDescription(property).orElse(null))
                    .required(!property.isOptionalKey())
                    .label(MetadataUtils.getLabel(property).orElse(null))
                    .nullable(TypeUtils.isFieldTypeNullable(property))
                    .outer(objectTypeComponent.getId())
                    .build());

            // The property is the outer of its value type, so an anonymous nested object is
            // anchored under this property.
            Component parameterType = typeFactory.make(property.getValue(), propertyComponent);
            parameterType = componentRegistry.registerComponent(parameterType);

            // Update the property's type reference
            propertyComponent.setPropertyType(parameterType.getId());
            // The property was registered before its type was known, so this update is what stores
            // the type id.
            componentRegistry.updateComponent(propertyComponent);
        }
        return objectTypeComponent;
    }

    @Override
    public Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        assert (dwType instanceof ObjectType);
        boolean isAnonymous = typeName == null || typeName.isEmpty();
        ObjectType objectType = (ObjectType) dwType;
        ObjectTypeComponent objectTypeComponent = ObjectTypeComponent
                .builder()
                .name(isAnonymous ? MetadataUtils.getTypeId(dwType).orElse("") : typeName)
                .outer(isAnonymous ? outer.getId() : componentRegistry.getServiceComponent().getId())
                .build();

        if (componentRegistry.isRegistered(objectTypeComponent)) {
            // Return the registered object type component instead of the new instance
            return componentRegistry.getComponent(objectTypeComponent.getKey());
        }

        objectTypeComponent = componentRegistry.registerComponent(objectTypeComponent);
        for (KeyValuePairType property : objectType.getProperties()) {
            // Each key is pushed before its value is built, so a nested property sees a path such
            // as ["customer","address"].
            typeFactory.getPathTracker().addToPath(property.getKeyName());

            PropertyComponent propertyComponent = componentRegistry.registerComponent(PropertyComponent.builder()
                    .name(property.getKeyName())
                    .description(MetadataUtils.getDescription(property).orElse(null))
                    .required(!property.isOptionalKey())
                    .label(MetadataUtils.getLabel(property).orElse(null))
                    .nullable(TypeUtils.isFieldTypeNullable(property))
                    .outer(objectTypeComponent.getId())
                    .build());

            Component parameterType;
            // Only object and reference types are resolved with the component model
            if (!(property.getValue() instanceof ObjectType) && !(property.getValue() instanceof ReferenceType)) {
                parameterType = typeFactory.make(property.getValue(), propertyComponent);
            } else {
                parameterType = typeFactory.makeWithProvider(componentModel, property.getValue(), propertyComponent);
            }
            parameterType = componentRegistry.registerComponent(parameterType);

            // Update the property's type reference
            propertyComponent.setPropertyType(parameterType.getId());

            // The path still ends with the current key at this point. Binding is optional: when
            // BindingSupport finds none, the property is left without one.
            List<String> path = typeFactory.getPathTracker().getPath();
            bindingSupport.getPropertyBinding(componentModel, property, path).ifPresent(propertyComponent::setBinding);
            // A single update stores both the type id and any binding.
            componentRegistry.updateComponent(propertyComponent);
            // Popping the key here keeps the path aligned for the next sibling key.
            typeFactory.getPathTracker().popFromPath();
        }
        return objectTypeComponent;
    }
}
