/*
 * Abstract base for validation rules over a built ConnectorModel that also need the API model it
 * came from, reporting problems as a list of ValidationResult entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.List;

/**
 * Define the base class for {@link ConnectorModel} validation rules
 */

public abstract class ConnectorModelValidationRule extends ValidationRule {

  public ConnectorModelValidationRule(String description, String errorMsg, Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Both the source API model and the resulting ConnectorModel are supplied, so a rule can compare
   * what the spec declares with what the model ended up containing.
   */
  public abstract List<ValidationResult> validate(APIModel model, ConnectorModel connectorModel);

}
