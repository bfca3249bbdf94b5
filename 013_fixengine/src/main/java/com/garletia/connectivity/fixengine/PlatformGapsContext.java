/*
 * Holds the mitigation issues of one run and records which MitigationMessage handled each one.
 * Strategies read pending issues through getOperationWithIssues or getConnectionIssues, both of
 * which skip issues that already have a message. They then call one of the add methods, which
 * build a report message with a root component and a child component and store it keyed by issue.
 * Once an issue has a message, later queries no longer return it. The context also shares one
 * TypeIndexer and the operation location map with strategies.
 */
package com.garletia.connectivity.fixengine;

import com.google.common.collect.Maps;
import com.garletia.connectivity.fixengine.api.ConnectorComponentType;
import com.garletia.connectivity.fixengine.api.report.Component;
import com.garletia.connectivity.fixengine.api.report.ConnectionComponent;
import com.garletia.connectivity.fixengine.api.report.ConnectorComponent;
import com.garletia.connectivity.fixengine.api.report.MitigationMessage;
import com.garletia.connectivity.fixengine.api.report.OperationComponent;
import com.garletia.connectivity.fixengine.api.report.TypeComponent;
import com.garletia.connectivity.fixengine.types.TypeIndexer;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.validation.Validatable;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import lombok.Getter;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.ts.WeaveType;

public class PlatformGapsContext {

  public static final String OMIT_OPERATION_MESSAGE = "Omit operation";
  private final TypeIndexer typeIndexer;
  private final List<MitigationIssue> mitigationIssues;
  /**
   * Keyed by the MitigationIssue record, so equality over all record components decides identity.
   * Adding a message for an issue that already has one replaces the earlier message.
   */
  private final Map<MitigationIssue, MitigationMessage<?, ?>> mitigationMessages;
  @Getter
  private final Map<String, CodeSourceLocation> operationLocations;

  public PlatformGapsContext(List<MitigationIssue> mitigationIssues,
                             Map<String, CodeSourceLocation> opLocations) {
    // The list and location map are stored as passed in, without copying. Changes the caller makes
    // later are visible here.
    this.mitigationIssues = mitigationIssues;
    this.mitigationMessages = Maps.newHashMap();
    this.typeIndexer = new TypeIndexer();
    this.operationLocations = opLocations;
  }

  /**
   * Returns only OPERATION-rooted issues that have no message yet. Stream.toList makes the result
   * unmodifiable.
   */
  public List<MitigationIssue> getOperationWithIssues() {
    return mitigationIssues.stream()
        .filter(Predicate.not(mitigationMessages::containsKey))
        .filter(mitigationMessage -> ConnectorComponentType.OPERATION.equals(
            mitigationMessage.rootComponentType()))
        .toList();
  }

  public Set<MitigationMessage<?, ?>> getMitigationMessages() {
    // Copies the values into a new set, so equal messages collapse into one and callers cannot
    // change the internal map.
    return new HashSet<>(mitigationMessages.values());
  }

  public void addMitigationMessage(MitigationIssue issue, MitigationMessage<?, ?> message) {
    mitigationMessages.put(issue, message);
  }

  public TypeIndexer typeIndexer() {
    return typeIndexer;
  }

  public List<MitigationIssue> mitigationIssues() {
    return mitigationIssues;
  }

  /**
   * Records a type rewrite for the issue. The child component carries the new type name and the
   * validatable's own location.
   */
  public void addMitigationRewrittenTypeMessage(MitigationIssue issue, String newTypeName,
                                                String strategyId) {
    // An unnamed validatable yields an empty component name.
    String componentName = issue.validatable().getName().orElse("");
    String mitigationMessage = "Rewritten type: %s".formatted(newTypeName);
    MitigationMessage<Component, Component> message =
        MitigationMessage.<Component, Component>builder()
            .rootComponent(buildOperationComponent(issue))
            .component(buildTypeComponent(componentName, issue, issue.validatable().getLocation(),
                newTypeName))
            .mitigationMessage(mitigationMessage)
            .errorMessage(issue.issue().getMessage())
            .strategyId(strategyId)
            .build();
    addMitigationMessage(issue, message);
  }

  /**
   * Records that the operation is dropped. The child location comes from the WeaveType element
   * when there is one, and no new type name is set.
   */
  public void addMitigationOmitOperationMessage(MitigationIssue issue, String strategyId) {
    String componentName = issue.validatable().getName().orElse("");
    MitigationMessage<Component, Component> mitigationMessage =
        MitigationMessage.<Component, Component>builder()
            .rootComponent(buildOperationComponent(issue))
            .component(buildTypeComponent(componentName, issue, getLocation(issue), null))
            .mitigationMessage(OMIT_OPERATION_MESSAGE)
            .errorMessage(issue.issue().getMessage())
            .strategyId(strategyId)
            .build();
    addMitigationMessage(issue, mitigationMessage);
  }

  /**
   * Returns null for any element that is not a WeaveType.
   */
  private @Nullable Location getLocation(MitigationIssue issue) {
    if (issue.validatable().getElement() instanceof WeaveType weaveType) {
      return weaveType.getLocation();
    }
    return null;
  }

  /**
   * The field type is the element's toString text, and the path comes from the validatable's
   * pathDescription.
   */
  private TypeComponent buildTypeComponent(String componentName, MitigationIssue issue,
                                           @Nullable Location location,
                                           @Nullable String newTypeName) {
    return TypeComponent.builder()
        .name(componentName)
        .fieldType(issue.validatable().getElement().toString())
        .location(location)
        .path(issue.validatable().pathDescription())
        .newTypeName(newTypeName)
        .build();
  }

  /**
   * Describes the root validatable. The name falls back to an empty string.
   */
  private OperationComponent buildOperationComponent(MitigationIssue issue) {
    return OperationComponent.builder()
        .name(issue.rootValidatable().getName().orElse(""))
        .location(issue.rootValidatable().getLocation())
        .path(issue.rootValidatable().pathDescription())
        .build();
  }

  /**
   * Same pending filter as getOperationWithIssues, but for CONNECTION roots.
   */
  public List<MitigationIssue> getConnectionIssues() {
    return mitigationIssues.stream()
        .filter(Predicate.not(mitigationMessages::containsKey))
        .filter(mitigationMessage -> ConnectorComponentType.CONNECTION.equals(
            mitigationMessage.rootComponentType()))
        .toList();
  }

  public void addConnectionMitigationMessage(MitigationIssue connectionIssue,
                                             String connectionName, String strategyId) {
    // The connector path is null when the connection validatable has no parent.
    String path = Optional.ofNullable(connectionIssue.validatable().getParent())
        .map(Validatable::pathDescription).orElse(null);
    MitigationMessage<Component, Component> mitigationMessage =
        MitigationMessage.<Component, Component>builder()
            .rootComponent(new ConnectorComponent(path))
            .component(
                new ConnectionComponent(connectionName, connectionIssue.validatable()
                    .pathDescription()))
            .mitigationMessage("Remove connection %s".formatted(connectionName))
            .errorMessage(connectionIssue.issue().getMessage())
            .strategyId(strategyId)
            .build();
    addMitigationMessage(connectionIssue, mitigationMessage);
  }
}
