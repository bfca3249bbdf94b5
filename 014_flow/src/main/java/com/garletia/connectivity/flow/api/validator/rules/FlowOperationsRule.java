/*
 * Configures the shared named-components rule to read the connector's operations property as
 * OPERATION elements, with the final flag set to true.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.rules.NamedComponentsRule;

public class FlowOperationsRule extends NamedComponentsRule {

  public FlowOperationsRule() {
    super(ValidatableType.CONNECTOR, "operations", ValidatableType.OPERATION, true);
  }
}
