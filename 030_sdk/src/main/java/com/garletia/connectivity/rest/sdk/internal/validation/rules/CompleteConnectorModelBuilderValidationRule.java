/*
 * Abstract base for validation rules run over a ConnectorModelBuilder, taking the builder as their
 * sole input and reporting problems as a list of ValidationResult entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;

import java.util.List;

/**
 * Complete {@link ConnectorModelBuilder} Validation Rule
 */

public abstract class CompleteConnectorModelBuilderValidationRule extends ValidationRule {
  public CompleteConnectorModelBuilderValidationRule(String description, String errorMsg, Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Receives the builder itself rather than a built ConnectorModel, so checks see whatever state
   * the builder holds.
   */
  public abstract List<ValidationResult> validate(ConnectorModelBuilder connectorModel);
}
