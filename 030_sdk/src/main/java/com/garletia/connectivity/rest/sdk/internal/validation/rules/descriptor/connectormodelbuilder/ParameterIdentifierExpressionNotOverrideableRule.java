/*
 * Gives the parent rule the parameter identifier expression that the connector model builder
 * already holds, the one the descriptor would set, and the property name
 * ParameterIdentifierExpression.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;

public class ParameterIdentifierExpressionNotOverrideableRule extends ConnectorModelBuilderPropertyCannotBeOverridenRule {

  @Override
  protected Object getNotOverridablePropertyValue(ConnectorModelBuilder connectorModelBuilder) {
    return connectorModelBuilder.getParameterIdentifierExpression();
  }

  @Override
  protected Object getPropertyValueToSet(ConnectorDescriptor connectorDescriptor) {
    // A descriptor without a parameter identifier yields null instead of being dereferenced.
    return connectorDescriptor.getParameterIdentifier() != null
        ? connectorDescriptor.getParameterIdentifier().getExpression() : null;
  }

  @Override
  protected String getNotOverridablePropertyName() {
    return "ParameterIdentifierExpression";
  }
}
