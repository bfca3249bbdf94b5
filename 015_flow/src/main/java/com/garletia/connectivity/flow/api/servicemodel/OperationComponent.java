package com.garletia.connectivity.flow.api.servicemodel;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * An operation, trigger or provider of the service; kind is an {@link OperationKind} value.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class OperationComponent extends Component {

    /**
     * Keyed on name, type, outer, kind and version, so each version of an operation, and a
     * provider named like an operation, is a component of its own.
     */
    @Override
    public Object getKey() {
        return Arrays.asList(getName(), getComponentType(), getOuter(), kind, version);
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.OPERATION;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    String version;
    String kind;
    String binding;
}
