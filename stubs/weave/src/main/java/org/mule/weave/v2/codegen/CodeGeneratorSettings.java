/*
 * Stand-in for the DataWeave code generator: the settings of this stand-in's printer.
 */
package org.mule.weave.v2.codegen;

/**
 * @param infixOptions how calls marked as infix are written
 * @param alwaysInsertVersion write a %dw version line at the top of a module that has none
 * @param writeAnnotations write the code annotations (@Name(...)) of directives, parameters and types
 * @param writeTypes write the declared types of vars and lambda parameters and results
 * @param blankLineBetweenDirectives separate the directives of a module by an empty line
 * @param singleLine write objects and object types on one line
 */
public record CodeGeneratorSettings(InfixOptions infixOptions, boolean alwaysInsertVersion, boolean writeAnnotations,
                                    boolean writeTypes, boolean blankLineBetweenDirectives, boolean singleLine) {

  public static CodeGeneratorSettings apply(InfixOptions infixOptions, boolean alwaysInsertVersion,
                                            boolean writeAnnotations, boolean writeTypes,
                                            boolean blankLineBetweenDirectives, boolean singleLine) {
    return new CodeGeneratorSettings(infixOptions, alwaysInsertVersion, writeAnnotations, writeTypes,
                                     blankLineBetweenDirectives, singleLine);
  }
}
