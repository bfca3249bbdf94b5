package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.tuple.Triple;

/**
 * A component representing an object type. Named objects sit under the service component and are
 * shared by every use of the name.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class ObjectTypeComponent extends Component {

    /**
     * Keyed on name, type and outer.
     */
    @Override
    public Object getKey() {
        return Triple.of(getName(), getComponentType(), getOuter());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.OBJECT;
    }

    @Override
    public boolean isUnique() {
        return true;
    }
}
