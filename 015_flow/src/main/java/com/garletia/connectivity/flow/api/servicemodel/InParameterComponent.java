/*
 * Describes an operation input parameter keyed by name, kind and outer. The required and nullable
 * flags can only be set through the builder, while parameterType and binding also have setters for
 * later changes.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.tuple.Triple;

@SuperBuilder
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class InParameterComponent extends Component {
    @Override
    public Object getKey() {
        return Triple.of(getName(), getComponentType(), getOuter());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.IN_PARAMETER;
    }

    boolean required;
    boolean nullable;

    @Setter
    String parameterType;

    @Setter
    String binding;

    @Override
    public boolean isUnique() {
        return false;
    }
}
