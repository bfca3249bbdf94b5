package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;

import java.util.List;

/**
 * Validation rule to be applied at the {@link ConnectorModelBuilder} definition stage, before the {@link ConnectorModel} is finally generated
 *
 */
public abstract class ConnectorModelBuilderValidationRule extends ValidationRule {

  public ConnectorModelBuilderValidationRule(String errorMessage, String detail, Level level) {
    super(errorMessage, detail, level);
  }

  /**
   * Returns one result per problem found in the builder; an empty list means the builder passes
   * this rule.
   */
  public abstract List<ValidationResult> validate(ConnectorModelBuilder builder);
}
