/*
 * Stand-in for the DataWeave parser: the outcome of a compiler phase, a result or the messages of
 * its failure.
 */
package org.mule.weave.v2.parser.phase;

import java.util.List;

public class PhaseResult<T> {

  private final T result;
  private final List<String> errorMessages;

  public PhaseResult(T result, List<String> errorMessages) {
    this.result = result;
    this.errorMessages = errorMessages;
  }

  public static <T> PhaseResult<T> failure(String errorMessage) {
    return new PhaseResult<>(null, List.of(errorMessage));
  }

  public boolean hasResult() {
    return result != null;
  }

  public boolean hasErrors() {
    return !errorMessages.isEmpty();
  }

  public T getResult() {
    return result;
  }

  public List<String> errorMessages() {
    return errorMessages;
  }
}
