/*
 * Detects cycles in the chain of base triggers declared in a connector descriptor. validate first
 * builds one TriggerNode per trigger name, linking each to the node of the trigger named as its
 * base. It then follows the parent links from each node not yet visited, remembering the names
 * seen on the current walk. Meeting a remembered name closes a cycle and produces one error,
 * located at the trigger where the cycle closed. The visited flags are shared across walks, so
 * each node is walked at most once overall.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.TriggerNode;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TriggerCircularDependenciesRule extends DescriptorValidationRule {

  public TriggerCircularDependenciesRule() {
    super("A circular dependency has been found in base triggers dependencies.", "", ValidationRule.Level.ERROR);
  }

  /**
   * Nodes are matched by trigger name with a linear search, so descriptors that share a name share
   * one node; a null descriptor gives null and creates nothing.
   */
  private TriggerNode getOrCreate(TriggerDescriptor triggerDescriptor, List<TriggerNode> createdTriggersNodesList) {
    if (triggerDescriptor != null) {
      TriggerNode node =
          createdTriggersNodesList.stream().filter(x -> x.getTrigger().getName().equals(triggerDescriptor.getName())).findFirst()
              .orElse(null);
      if (node == null) {
        node = new TriggerNode(triggerDescriptor);
        createdTriggersNodesList.add(node);
      }
      return node;
    } else {
      return null;
    }
  }

  private void addParent(TriggerNode triggerNode, TriggerDescriptor triggerDescriptor,
                         ConnectorDescriptor connectorDescriptor, List<TriggerNode> createdTriggersNodesList) {
    // The base is resolved to the first trigger with that name; if no trigger has that name, the
    // lookup yields null and the parent is set to null, ending the chain there.
    if (triggerDescriptor.getBase() != null) {
      TriggerNode parent = getOrCreate(connectorDescriptor.getTriggers()
          .stream()
          .filter(x -> x.getName().equals(triggerDescriptor.getBase()))
          .findFirst()
          .orElse(null), createdTriggersNodesList);
      triggerNode.setParent(parent);
    }
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {

    final List<TriggerNode> createdTriggersNodesList = new ArrayList<>();
    List<ValidationResult> results = new ArrayList<>();

    List<TriggerDescriptor> triggerDescriptors = connectorDescriptor.getTriggers();
    if (!triggerDescriptors.isEmpty()) {
      for (TriggerDescriptor triggerDescriptor : connectorDescriptor.getTriggers()) {
        TriggerNode node = getOrCreate(triggerDescriptor, createdTriggersNodesList);
        addParent(node, triggerDescriptor, connectorDescriptor, createdTriggersNodesList);
      }

      // A node reached by an earlier walk is not used as a start, and later walks stop when they
      // reach it.
      for (TriggerNode triggerNode : createdTriggersNodesList) {
        if (!triggerNode.isVisited()) {

          // Only the names on the current walk are kept. For example, with A based on B and B
          // based on A, the walk from A records A, then B, then finds A again and reports "A, B"
          // at A's location. The order of names follows HashMap iteration and is not fixed.
          Map<String, Boolean> usedTriggers = new HashMap<>();
          usedTriggers.put(triggerNode.getTrigger().getName(), true);

          TriggerNode pointer = triggerNode.getParent();

          triggerNode.setVisited(true);

          while (pointer != null) {
            if (usedTriggers.get(pointer.getTrigger().getName()) != null) {
              // A trigger whose base is itself is caught on the first step, because its own name
              // is already in the map.
              results.add(getValidationError(usedTriggers.keySet().stream().collect(Collectors.joining(", ")), pointer.getTrigger()));
              break;
            } else if (pointer.isVisited()) {
              // The rest of this chain was already walked and any cycle in it reported.
              break;
            } else {
              usedTriggers.put(pointer.getTrigger().getName(), true);
            }

            pointer.setVisited(true);
            pointer = pointer.getParent();
          }
        }
      }
    }

    return results;
  }

  private ValidationResult getValidationError(String triggers, TriggerDescriptor triggerDescriptor) {
    final String detail = "Triggers involved: " + triggers;
    return new ValidationResult(this, detail, triggerDescriptor.getLocation());
  }
}
