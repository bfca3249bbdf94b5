/*
 * Abstract base for validation rules that look at the API model, a single connector descriptor and
 * a ConnectorModelBuilder together, reporting problems as a list of ValidationResult entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.List;

/**
 * Descriptor related {@link ConnectorModelBuilder} Validation Rule
 */
public abstract class DescriptorConnectorModelBuilderValidationRule extends ValidationRule {
  /**
   * Description, error message and level are handed unchanged to ValidationRule, as in the sibling
   * rule bases.
   */
  public DescriptorConnectorModelBuilderValidationRule(String description, String errorMsg,
                                                       Level level) {
    super(description, errorMsg, level);
  }

  /**
   * Takes one descriptor rather than a list, so a rule sees the builder in the context of that
   * descriptor and the API model it applies to.
   */
  public abstract List<ValidationResult> validate(APIModel model, ConnectorDescriptor descriptor,
                                                  ConnectorModelBuilder builder);
}
