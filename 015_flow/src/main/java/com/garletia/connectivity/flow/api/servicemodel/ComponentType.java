/*
 * Enumerates the component kinds, pairs each with the external type name it is stored under, and
 * offers a reverse lookup from that name.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import java.util.Map;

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

    private final String value;

    /**
     * Map.of rejects duplicate keys and accepts at most ten pairs, which this already uses. A new
     * constant must be added here, or fromValue will return null for it.
     */
    private static final Map<String, ComponentType> VALUE_INDEX = Map.of(ARRAY.getValue(), ARRAY, IN_PARAMETER.getValue(), IN_PARAMETER, OBJECT.getValue(), OBJECT, OPERATION.getValue(), OPERATION, OUT_PARAMETER.getValue(), OUT_PARAMETER, PARAMETER_TYPE.getValue(), PARAMETER_TYPE, PRIMITIVE_TYPE.getValue(), PRIMITIVE_TYPE, PROPERTY_TYPE.getValue(), PROPERTY_TYPE, SERVICE.getValue(), SERVICE, ENUM.getValue(), ENUM);

    /**
     * Null or unknown names yield null. Matching is exact and case-sensitive, so "ListDataType"
     * gives ARRAY while "listdatatype" gives null.
     */
    public static ComponentType fromValue(String value) {
        if (value == null) {
            return null;
        }
        return VALUE_INDEX.get(value);
    }

    ComponentType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
