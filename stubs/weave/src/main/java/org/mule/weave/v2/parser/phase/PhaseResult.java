/*
 * Stand-in for the DataWeave parser: the outcome of a compiler phase, a result or the messages of
 * its failure.
 */
package org.mule.weave.v2.parser.phase;

import java.util.List;

import org.mule.weave.v2.api.tooling.impl.message.DefaultMessageBuilder;
import org.mule.weave.v2.api.tooling.message.MessageCollector;
import org.mule.weave.v2.api.tooling.message.ValidationMessage;
import org.mule.weave.v2.parser.location.UnknownLocation$;

import scala.collection.JavaConverters;
import scala.collection.Seq;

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

  public Seq<String> errorMessages() {
    return JavaConverters.asScalaBuffer(errorMessages).toSeq();
  }

  /** The error messages as the validation messages of a collector, at no location. */
  public MessageCollector messages() {
    MessageCollector collector = new MessageCollector();
    for (String errorMessage : errorMessages) {
      collector.addErrorValidationMessage(new ValidationMessage(
          new DefaultMessageBuilder().withKind("CompilationFailure").withMessage(errorMessage).build(),
          UnknownLocation$.MODULE$));
    }
    return collector;
  }
}
