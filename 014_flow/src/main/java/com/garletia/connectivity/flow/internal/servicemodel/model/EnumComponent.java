/*
 * Describes an enum type with its element type and a map of enum values. It is keyed by name, type
 * and outer component together, so equally named enums under different outers get distinct keys.
 */
package com.garletia.connectivity.flow.internal.servicemodel.model;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.tuple.Triple;

@Data
@SuperBuilder
@EqualsAndHashCode(callSuper = true)
public class EnumComponent extends Component {

    String elementType;
    Map<String, String> enumValues;

    @Override
    public Object getKey() {
        return Triple.of(getName(), getComponentType(), getOuter());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.ENUM;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

}
