/*
 * Describes an enum component keyed by a Triple of name, kind and outer, so equal names under
 * different outers stay distinct. It also stores an element type and a string-to-string map of
 * enum values.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.tuple.Triple;

/**
 * A component representing an enum.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class EnumComponent extends Component {

    @Override
    public Object getKey() {
        return Triple.of(getName(), getComponentType(), getOuter());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.ENUM;
    }

    String elementType;

    Map<String, String> enumValues;

    @Override
    public boolean isUnique() {
        return false;
    }
}
