package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.tuple.Triple;

/**
 * A component representing a primitive type (String, Number, ...), shared under the service
 * component.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class PrimitiveTypeComponent extends Component {

    /**
     * Keyed on name, type and outer.
     */
    @Override
    public Object getKey() {
        return Triple.of(getName(), getComponentType(), getOuter());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.PRIMITIVE_TYPE;
    }

    @Override
    public boolean isUnique() {
        return true;
    }
}
