/*
 * Base for validation rules that add nothing in the pre-validation step; subclasses supply only
 * their remaining checks.
 */
package com.garletia.connectivity.rest.sdk.internal.validation;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.Collections;
import java.util.List;

public abstract class PostValidationRule extends ValidationRule {

  public PostValidationRule(final String description, final String summary, final Level level) {
    super(description, summary, level);
  }

  /**
   * Returns the shared immutable empty list, so callers must not add results to it.
   */
  @Override
  public List<ValidationResult> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
    return Collections.emptyList();
  }
}
