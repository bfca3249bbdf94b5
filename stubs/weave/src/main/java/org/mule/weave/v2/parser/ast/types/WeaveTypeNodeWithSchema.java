/*
 * Stand-in for the DataWeave parser: a type expression that can carry schema properties.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;

public interface WeaveTypeNodeWithSchema extends WeaveTypeNode {

  Option<SchemaNode> asSchema();

  Option<WeaveTypeNode> asTypeSchema();
}
