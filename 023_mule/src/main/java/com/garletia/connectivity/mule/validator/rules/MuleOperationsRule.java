package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.rules.NamedComponentsRule;

/**
 * Rule to validator the property "operations" from the connector
 */
public class MuleOperationsRule extends NamedComponentsRule {

  public MuleOperationsRule() {
    // Entries under the connector's 'operations' are extracted as OPERATION components.
    super(ValidatableType.CONNECTOR, "operations", ValidatableType.OPERATION, true);
  }
}
