/*
 * Abstract base for CreateConnectorMojo validation rules that inspect a finished ConnectorModel on
 * its own, without the API model, and report findings as ValidationResult entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;

import java.util.List;

/**
 * CreateConnectorMojo specific Validation Rule over the {@link ConnectorModel}
 */
public abstract class ConnectorModelCreateConnectorMojoValidationRule extends ValidationRule {
  public ConnectorModelCreateConnectorMojoValidationRule(String description, String errorMsg, Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Only the ConnectorModel is passed in, so a rule here cannot consult the API spec.
   */
  public abstract List<ValidationResult> validate(ConnectorModel model);
}
