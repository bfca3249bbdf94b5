/*
 * A component that reports SERVICE as both its key and its component type, and declares itself
 * unique.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@ToString
@EqualsAndHashCode(callSuper = true)
public class ServiceComponent extends Component {

    /**
     * The key is the enum constant itself, so every instance returns the same key.
     */
    @Override
    public Object getKey() {
        return ComponentType.SERVICE;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.SERVICE;
    }

    @Override
    public boolean isUnique() {
        return true;
    }

}
