/*
 * Stand-in for the DataWeave parser: the major version of a version directive (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class VersionMajor extends BaseAstNode {

  private final String v;

  @SuppressWarnings("unchecked")
  public VersionMajor(String v) {
    this.v = v;
  }

  public static VersionMajor apply(String v) {
    return new VersionMajor(v);
  }

  public String v() {
    return v;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected VersionMajor copy() {
    return new VersionMajor(v);
  }
}
