/*
 * Abstract base for validation rules that look only at the parsed API model, such as the OAuth
 * security scheme checks, returning findings as ValidationResult entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.List;

/**
 * API specific rules for RestSdk specification
 */
public abstract class ApiValidationRule extends ValidationRule {
  public ApiValidationRule(String description, String errorMsg, Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Implementations return an empty list when the model passes.
   */
  public abstract List<ValidationResult> validate(APIModel model);
}
