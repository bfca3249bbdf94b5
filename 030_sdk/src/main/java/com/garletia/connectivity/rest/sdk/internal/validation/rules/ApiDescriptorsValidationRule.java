/*
 * Abstract base for validation rules that check an API model against a list of connector
 * descriptors together, with subclasses returning their findings as a list of ValidationResult
 * entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.List;

/**
 * Special Validation Rule to relate the API spec with descriptors
 */
public abstract class ApiDescriptorsValidationRule extends ValidationRule {
  public ApiDescriptorsValidationRule(String description, String errorMsg, Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Receives the whole descriptor list in one call, so a subclass can relate descriptors to each
   * other as well as to the API spec.
   */
  public abstract List<ValidationResult> validate(APIModel apiSpec, List<ConnectorDescriptor> descriptors);
}
