/*
 * Pairs a validation issue and the validatable it was raised on with the enclosing fixable
 * component, which is the root, and that root's connector component type. The name helpers read
 * the root validatable's name.
 */
package com.garletia.connectivity.fixengine;

import com.garletia.connectivity.fixengine.api.ConnectorComponentType;
import com.garletia.connectivity.validation.Issue;
import com.garletia.connectivity.validation.Validatable;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

public record MitigationIssue(ConnectorComponentType rootComponentType,
                              Validatable<?> rootValidatable,
                              @Nullable String componentType,
                              Validatable<?> validatable, Issue issue) {

  public Optional<String> getRootValidatableName() {
    return rootValidatable.getName();
  }

  /**
   * Returns an empty string when the root validatable reports no name. Report builders rely on
   * this to always get a string.
   */
  public String getRootValidatableNameOrEmpty() {
    return getRootValidatableName().orElse("");
  }

}
