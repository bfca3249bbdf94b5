/*
 * Lists the component kinds, each with a display string used by the service model. `fromValue`
 * maps a display string back to its constant through a fixed index. `valueOf`, by contrast, takes
 * the constant name.
 */
package com.garletia.connectivity.flow.internal.servicemodel.model;

import java.util.Map;

import lombok.Getter;

public enum ComponentType {

    ARRAY("ListDataType"),
    IN_PARAMETER("InParameter"),
    OBJECT("ObjectDataType"),
    OPERATION("Operation"),
    OUT_PARAMETER("OutParameter"),
    PARAMETER_TYPE("ParameterType"),
    PRIMITIVE_TYPE("PrimitiveDataType"),
    PROPERTY_TYPE("Property"),
    SERVICE("Service"),
    ENUM("Enum");

    private static final Map<String, ComponentType> VALUE_INDEX;

    static {
        // `Map.of` accepts at most ten key-value pairs and rejects duplicate keys, so this index
        // is at its limit with the ten constants.
        VALUE_INDEX = Map.of(
                ComponentType.ARRAY.getValue(), ComponentType.ARRAY,
                ComponentType.IN_PARAMETER.getValue(), ComponentType.IN_PARAMETER,
                ComponentType.OBJECT.getValue(), ComponentType.OBJECT,
                ComponentType.OPERATION.getValue(), ComponentType.OPERATION,
                ComponentType.OUT_PARAMETER.getValue(), ComponentType.OUT_PARAMETER,
                ComponentType.PARAMETER_TYPE.getValue(), ComponentType.PARAMETER_TYPE,
                ComponentType.PRIMITIVE_TYPE.getValue(), ComponentType.PRIMITIVE_TYPE,
                ComponentType.PROPERTY_TYPE.getValue(), ComponentType.PROPERTY_TYPE,
                ComponentType.SERVICE.getValue(), ComponentType.SERVICE,
                ComponentType.ENUM.getValue(), ComponentType.ENUM
        );
    }

    /**
     * Returns null both for null input and for a string with no matching display value. For
     * example, "ListDataType" gives ARRAY, but "ARRAY" gives null.
     */
    public static ComponentType fromValue(String value) {
        if (value == null) {
            return null;
        }
        return VALUE_INDEX.get(value);
    }

    @Getter
    private final String value;

    ComponentType(String value) {
        this.value = value;
    }
}
