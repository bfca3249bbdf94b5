/*
 * Abstract base for validation rules run on a ConnectorModelBuilder at a step of the build,
 * returning findings as a list of ValidationResult entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;

import java.util.List;

/**
 * Step {@link ConnectorModelBuilder} Validation Rule
 */
public abstract class StepConnectorModelBuilderValidationRule extends ValidationRule {
  public StepConnectorModelBuilderValidationRule(String description, String errorMsg, Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Same signature as CompleteConnectorModelBuilderValidationRule; the two are told apart only by
   * their class.
   */
  public abstract List<ValidationResult> validate(ConnectorModelBuilder builder);
}
