/*
 * Describes a list data type whose element type is held by name, keyed by its inherited `id` and
 * reporting type ARRAY.
 */
package com.garletia.connectivity.flow.internal.servicemodel.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@EqualsAndHashCode(callSuper = true)
public class ArrayTypeComponent extends Component {

    private String elementType;

    @Override
    public Object getKey() {
        return id;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.ARRAY;
    }

    @Override
    public boolean isUnique() {
        return false;
    }
}
