package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A component of a service model. The registry holds components by {@link #getKey()}; a unique
 * component is registered once and then shared, a non-unique one replaces the entry with its key.
 * Components refer to their outer component by its id.
 */
@SuperBuilder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class Component {

    protected String id;
    protected String name;
    protected String description;
    protected String outer;
    protected String label;

    public abstract Object getKey();

    public abstract ComponentType getComponentType();

    public abstract boolean isUnique();
}
