/*
 * Describes an array-typed component that is keyed by its own id rather than by name and outer,
 * reports the ARRAY kind, and records its element type as a plain string.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A component representing an array type.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class ArrayTypeComponent extends Component {

    @Override
    public Object getKey() {
        return this.id;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.ARRAY;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    private String elementType;
}
