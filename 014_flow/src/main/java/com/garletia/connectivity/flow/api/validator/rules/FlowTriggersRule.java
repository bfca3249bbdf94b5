/*
 * Applies the shared named-components check to a connector's "triggers" entries, each validated as
 * a trigger component.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.rules.NamedComponentsRule;

public class FlowTriggersRule extends NamedComponentsRule {
    public FlowTriggersRule() {
        super(ValidatableType.CONNECTOR, "triggers", ValidatableType.TRIGGER, true);
    }
}
