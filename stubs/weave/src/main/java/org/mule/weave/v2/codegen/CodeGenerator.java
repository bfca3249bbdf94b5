/*
 * Stand-in for the DataWeave code generator: static access to CodeGenerator$.
 */
package org.mule.weave.v2.codegen;

import org.mule.weave.v2.parser.ast.AstNode;

public final class CodeGenerator {

  private CodeGenerator() {
  }

  public static String generate(AstNode node) {
    return CodeGenerator$.MODULE$.generate(node);
  }

  public static String generate(AstNode node, CodeGeneratorSettings settings) {
    return CodeGenerator$.MODULE$.generate(node, settings);
  }
}
