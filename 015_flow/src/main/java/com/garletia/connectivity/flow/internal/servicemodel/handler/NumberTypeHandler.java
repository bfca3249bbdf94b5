/*
 * Maps a DataWeave NumberType to a primitive component anchored to the service component, named
 * from the number's format metadata. PRECISION_MAPPING translates a format string into a precision
 * name, and make() falls back to "Double" when no usable format is found.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.Map;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.NumberType;

public class NumberTypeHandler extends TypeHandler {

    /**
     * Keys are format values as read by MetadataUtils.getFormat; both "int64" and "integer" map to
     * "Long".
     */
    private static final Map<String, String> PRECISION_MAPPING = Map.of(
            "int64", "Long",
            "integer", "Long",
            "int32", "Integer",
            "float", "Float",
            "double", "Double"
    );

    public NumberTypeHandler(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    @Override
    public boolean handles(DWType type) {
        return type instanceof NumberType;
    }

    @Override
    public String getTypeName() {
        return "Number";
    }

    @Override
    public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
        assert (dwType instanceof NumberType);
        // Format "int32" gives "Integer", and no format gives "Double". A format missing from the
        // map, such as "decimal", makes Optional.map return an empty Optional, so it also falls
        // back to "Double".
        final Optional<String> formatAnnotation = MetadataUtils.getFormat(dwType);
        return PrimitiveTypeComponent.builder()
                .name(formatAnnotation.map(PRECISION_MAPPING::get).orElse(PRECISION_MAPPING.get("double")))
                .outer(componentRegistry.getServiceComponent().getId())
                .build();
    }
}
