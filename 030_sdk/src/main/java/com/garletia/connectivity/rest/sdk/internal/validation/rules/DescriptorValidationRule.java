/*
 * Abstract base for validation rules that check one ConnectorDescriptor against the API model,
 * reporting each problem as a ValidationResult.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.List;

/**
 * Validation Rule {@link ConnectorDescriptor} related
 */
public abstract class DescriptorValidationRule extends ValidationRule {
  public DescriptorValidationRule(String description, String errorMsg,
                                  Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Handles a single descriptor per call, unlike ApiDescriptorsValidationRule, which receives the
   * whole list.
   */
  public abstract List<ValidationResult> validate(APIModel model, ConnectorDescriptor descritor);
}
