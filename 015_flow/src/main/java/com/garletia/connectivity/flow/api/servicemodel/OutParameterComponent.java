package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.tuple.Triple;

/**
 * The output parameter of an operation; parameterType holds the id of its type component.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class OutParameterComponent extends Component {

    /**
     * Keyed on name, type and outer.
     */
    @Override
    public Object getKey() {
        return Triple.of(getName(), getComponentType(), getOuter());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.OUT_PARAMETER;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    boolean required;
    boolean nullable;
    String parameterType;
    String binding;
}
