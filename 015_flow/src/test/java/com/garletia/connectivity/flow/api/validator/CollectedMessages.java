/*
 * Holds the error and warning validation messages from one compilation, as returned by
 * parseModule; the lists are stored as given, so those from parseModule stay unmodifiable.
 */
package com.garletia.connectivity.flow.api.validator;

import java.util.List;

import org.mule.weave.v2.api.tooling.message.ValidationMessage;

public class CollectedMessages {

  private final List<ValidationMessage> errors;
  private final List<ValidationMessage> warnings;

  public CollectedMessages(List<ValidationMessage> errors, List<ValidationMessage> warnings) {
    this.errors = errors;
    this.warnings = warnings;
  }

  public List<ValidationMessage> getErrors() {
    return errors;
  }

  public List<ValidationMessage> getWarnings() {
    return warnings;
  }

}
