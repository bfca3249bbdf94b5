/*
 * Turns validation issues into MitigationIssue records and collects them in a mutable list exposed
 * through the Lombok getter. accept keeps ERROR issues that have a validatable. It picks one
 * fixable type from the validatable's path, and findAndAddIssueMessage finds the path element of
 * that type. addIssue then records the issue against that element as its root component.
 */
package com.garletia.connectivity.fixengine;

import com.google.common.collect.ImmutableList;
import com.garletia.connectivity.fixengine.api.ConnectorComponentType;
import com.garletia.connectivity.validation.Issue;
import com.garletia.connectivity.validation.IssueSink;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import lombok.Getter;

import org.apache.commons.compress.utils.Lists;
import org.jspecify.annotations.Nullable;

/**
 * Keeps only ERROR issues that sit under an operation, connector or connection element.
 */
public class MitigationIssueSink extends IssueSink {

  /**
   * These are the only ValidatableType values treated as roots. Each must also exist by name in
   * ConnectorComponentType, or addIssue's valueOf throws.
   */
  private static final List<ValidatableType> FIXABLE_COMPONENTS =
      ImmutableList.of(ValidatableType.OPERATION, ValidatableType.CONNECTOR, ValidatableType.CONNECTION);

  @Getter
  private final List<MitigationIssue> mitigationIssues = Lists.newArrayList();

  @Override
  public void accept(Issue issue, @Nullable Validatable<?> validatable) {
    // Warnings, infos and issues without a validatable are dropped silently.
    if (issue.getLevel() == Issue.Level.ERROR && validatable != null) {
      // Gathers every type on every path element and keeps the fixable ones. It takes the one
      // declared last in ValidatableType, since natural enum order is ordinal order. If no path
      // element is fixable, nothing is recorded.
      validatable.getPath().map(Validatable::getTypes)
          .flatMap(Collection::stream)
          .filter(FIXABLE_COMPONENTS::contains)
          .max(Comparator.naturalOrder())
          .ifPresent(type -> findAndAddIssueMessage(issue, validatable, type));
    }
  }

  /**
   * Uses the first path element, in getPath order, that carries the chosen type.
   */
  private void findAndAddIssueMessage(Issue issue, Validatable<?> validatable,
                                      ValidatableType type) {
    validatable.getPath()
        .filter(v -> v.hasType(type))
        .findFirst().ifPresent(element -> addIssue(issue, validatable, element));

  }

  private void addIssue(Issue issue, Validatable<?> validatable, Validatable<?> component) {
    // The subtype is the name of the validatable's own highest-ordinal type, or an empty string if
    // it has none.
    String subType = validatable.getTypes().stream().max(Comparator.naturalOrder())
        .map(Enum::name).orElse("");
    // Maps the root element's fixable type to ConnectorComponentType by constant name. An empty
    // result throws IllegalArgumentException.
    ConnectorComponentType rootComponentType = component.getTypes().stream()
        .filter(FIXABLE_COMPONENTS::contains).max(Comparator.naturalOrder())
        .map(Enum::name)
        .map(ConnectorComponentType::valueOf)
        .orElseThrow(() -> new IllegalArgumentException("Could not get the root component type"));
    mitigationIssues.add(new MitigationIssue(rootComponentType, component, subType, validatable,
        issue));
  }

}
