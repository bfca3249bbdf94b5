/*
 * Stand-in for the DataWeave parser: a script that does not compile.
 */
package org.mule.weave.v2.parser.phase;

public class CompilationException extends RuntimeException {

  public CompilationException(String message) {
    super(message);
  }
}
