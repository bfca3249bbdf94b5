/*
 * Base of checks that compare one property already held by the connector model builder with the
 * value a descriptor wants to set. Subclasses supply the builder's value, the descriptor's value
 * and the property name. validate combines them and reports one ERROR finding only when both
 * values are present and unequal.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A property that a descriptor layered on the model may not set again once it is set: a finding
 * when both the builder and the descriptor hold a value and they differ.
 */
public abstract class ConnectorModelBuilderPropertyCannotBeOverridenRule extends DescriptorConnectorModelBuilderValidationRule {

  public ConnectorModelBuilderPropertyCannotBeOverridenRule() {
    // The error message is empty, so the property and both values go into the finding's detail
    // instead.
    super("A property already set in the connector model can not be overridden", "", Level.ERROR);
  }

  protected abstract Object getNotOverridablePropertyValue(ConnectorModelBuilder connectorModelBuilder);

  protected abstract Object getPropertyValueToSet(ConnectorDescriptor connectorDescriptor);

  protected abstract String getNotOverridablePropertyName();

  @Override
  public List<ValidationResult> validate(APIModel model, ConnectorDescriptor descriptor, ConnectorModelBuilder builder) {
    Object current = getNotOverridablePropertyValue(builder);
    Object toSet = getPropertyValueToSet(descriptor);
    // A missing value on either side means nothing is overridden, and equal values change nothing,
    // so neither case is reported.
    if (current == null || toSet == null || Objects.equals(current, toSet)) {
      return Collections.emptyList();
    }
    // For example, current "a" and toSet "b" on property "p" give the detail "Property 'p' is
    // already set to 'a' and can not be overridden with 'b'", located at the descriptor.
    return Collections.singletonList(new ValidationResult(this, "Property '" + getNotOverridablePropertyName()
        + "' is already set to '" + current + "' and can not be overridden with '" + toSet + "'",
                                                          descriptor.getLocation()));
  }
}
