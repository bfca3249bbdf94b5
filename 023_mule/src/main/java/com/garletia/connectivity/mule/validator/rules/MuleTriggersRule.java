package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.rules.NamedComponentsRule;

/**
 * Rule to validator the property "triggers" from the connector
 */
public class MuleTriggersRule extends NamedComponentsRule {

  public MuleTriggersRule() {
    // Entries under the connector's 'triggers' are extracted as TRIGGER components.
    super(ValidatableType.CONNECTOR, "triggers", ValidatableType.TRIGGER, true);
  }
}
