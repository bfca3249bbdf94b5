/*
 * Stand-in for the DataWeave engine: the one error that every call needing a real engine
 * (parsing modules, type checking, running scripts) raises where the API has no error result.
 */
package org.mule.weave.v2.standin;

/**
 * Thrown when a call needs the DataWeave engine, which this stand-in does not provide.
 */
public class NoDataWeaveEngineException extends UnsupportedOperationException {

  public static final String MESSAGE = "No DataWeave engine is present: ";

  public NoDataWeaveEngineException(String whatWasAsked) {
    super(MESSAGE + whatWasAsked);
  }
}
