/*
 * Stand-in for the DataWeave tooling API: collects the error and warning messages reported while
 * a module is processed, in the order they arrive.
 */
package org.mule.weave.v2.api.tooling.message;

import java.util.ArrayList;
import java.util.List;

public class MessageCollector {

  private final List<ValidationMessage> errors = new ArrayList<>();
  private final List<ValidationMessage> warnings = new ArrayList<>();

  public void addErrorValidationMessage(ValidationMessage message) {
    errors.add(message);
  }

  public void addWarningValidationMessage(ValidationMessage message) {
    warnings.add(message);
  }

  public ValidationMessage[] getErrorValidationMessages() {
    return errors.toArray(ValidationMessage[]::new);
  }

  public ValidationMessage[] getWarningValidationMessages() {
    return warnings.toArray(ValidationMessage[]::new);
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }
}
