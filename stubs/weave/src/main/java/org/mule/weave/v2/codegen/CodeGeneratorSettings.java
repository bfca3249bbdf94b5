/*
 * Stand-in for the DataWeave code generator: the options of the generator. The stand-in uses the
 * infix option and the choice to put a blank line between directives; the other flags are kept
 * as given.
 */
package org.mule.weave.v2.codegen;

public record CodeGeneratorSettings(InfixOptions infixChar, boolean alwaysInsertVersion, boolean newLineBetweenFunctions,
                                    boolean orderDirectives, boolean protectInfixArguments, boolean compactObjects) {

  public static final CodeGeneratorSettings DEFAULT = new CodeGeneratorSettings(InfixOptions.KEEP_, false, true, false, true, false);

  public static CodeGeneratorSettings apply(InfixOptions infixChar, boolean alwaysInsertVersion, boolean newLineBetweenFunctions,
                                            boolean orderDirectives, boolean protectInfixArguments, boolean compactObjects) {
    return new CodeGeneratorSettings(infixChar, alwaysInsertVersion, newLineBetweenFunctions, orderDirectives, protectInfixArguments,
                                     compactObjects);
  }
}
