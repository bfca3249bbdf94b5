package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.tuple.Triple;

/**
 * A property of an object type; propertyType holds the id of its type component.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class PropertyComponent extends Component {

    /**
     * Keyed on name, type and outer.
     */
    @Override
    public Object getKey() {
        return Triple.of(getName(), getComponentType(), getOuter());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.PROPERTY_TYPE;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    boolean required;
    boolean nullable;
    String propertyType;
    String binding;
}
