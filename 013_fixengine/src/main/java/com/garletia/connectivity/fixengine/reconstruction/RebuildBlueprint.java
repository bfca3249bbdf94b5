package com.garletia.connectivity.fixengine.reconstruction;

import org.mule.weave.v2.parser.ast.AstNode;

/**
 * Single-method contract that produces an AST node on each rebuild call.
 */
@FunctionalInterface
public interface RebuildBlueprint<O extends AstNode> {

    O rebuild();

}
