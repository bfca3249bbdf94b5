/*
 * Gives the parent rule the operation identifier expression that the connector model builder
 * already holds, the one the descriptor would set, and the property name
 * OperationIdentifierExpression.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;

public class OperationIdentifierExpressionNotOverrideableRule extends ConnectorModelBuilderPropertyCannotBeOverridenRule {

  @Override
  protected Object getNotOverridablePropertyValue(ConnectorModelBuilder connectorModelBuilder) {
    return connectorModelBuilder.getOperationIdentifierExpression();
  }

  @Override
  protected Object getPropertyValueToSet(ConnectorDescriptor connectorDescriptor) {
    // A descriptor without an operation identifier yields null instead of being dereferenced.
    return connectorDescriptor.getOperationIdentifier() != null
        ? connectorDescriptor.getOperationIdentifier().getExpression() : null;
  }

  @Override
  protected String getNotOverridablePropertyName() {
    return "OperationIdentifierExpression";
  }
}
