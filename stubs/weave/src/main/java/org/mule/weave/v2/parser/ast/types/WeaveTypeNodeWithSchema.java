/*
 * Stand-in for the DataWeave parser: a type expression that can carry a schema ({k: v} after the
 * type) and metadata (<~ {k: v}).
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;

public interface WeaveTypeNodeWithSchema extends WeaveTypeNode {

  Option<SchemaNode> asSchema();

  Option<SchemaNode> asTypeSchema();
}
