/*
 * Reports an error for each descriptor trigger whose base names a trigger that has an fqn.
 * validate keeps the descriptor's triggers that have a base. It tests each base first against the
 * descriptor's own triggers and then against the builder's triggers. It produces one result per
 * failing trigger, in descriptor order.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TriggerBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class TriggerBaseFromFqnNotAllowedRule extends DescriptorConnectorModelBuilderValidationRule {

  public TriggerBaseFromFqnNotAllowedRule() {
    super("The trigger can not inherit from a FQN trigger type", "", ValidationRule.Level.ERROR);
  }

  private ValidationResult getValidationError(TriggerDescriptor triggerDescriptor) {
    String detail = "Trigger with name: " + triggerDescriptor.getName()
        + " inherit from the FQN trigger: " + triggerDescriptor.getBase();
    return new ValidationResult(this, detail, triggerDescriptor.getLocation());
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor,
                                         ConnectorModelBuilder connectorModelBuilder) {
    return connectorDescriptor.getTriggers().stream()
        .filter(triggerDescriptor -> triggerDescriptor.getBase() != null)
        .filter(triggerDescriptor -> baseTriggerFqn(triggerDescriptor, connectorDescriptor) ||
            baseTriggerFqn(triggerDescriptor, connectorModelBuilder))
        .map(this::getValidationError)
        .collect(Collectors.toList());
  }

  private boolean baseTriggerFqn(TriggerDescriptor triggerDescriptor, ConnectorDescriptor connectorDescriptor) {
    // Any descriptor trigger with that name counts, including the trigger itself when its base
    // equals its own name. Only a non-null fqn matters, so an empty fqn string still counts.
    return connectorDescriptor.getTriggers().stream()
        .anyMatch(trigger -> triggerDescriptor.getBase().equals(trigger.getName())
            && trigger.getFqn() != null);

  }

  private boolean baseTriggerFqn(TriggerDescriptor triggerDescriptor, ConnectorModelBuilder connectorModelBuilder) {
    Optional<TriggerBuilder> triggerBuilder =
        connectorModelBuilder.getTriggerBuildersByName(triggerDescriptor.getBase());
    // A base the builder does not know is not an error for this rule.
    if (triggerBuilder.isPresent()) {
      return triggerBuilder.get().getFqn() != null;
    } else {
      return false;
    }
  }

}
