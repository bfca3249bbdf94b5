/*
 * Converts one stored DataWeave type to its AST through the inherited dispatcher, with no field
 * replacements applied.
 */
package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.fixengine.types.TypeIndexer;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.ast.AstNode;

public class PassthroughBlueprint extends AbstractTypeRebuildBlueprint<AstNode> {

    private final DWType source;

    public PassthroughBlueprint(DWType source, TypeIndexer indexer) {
        super(indexer);
        this.source = source;
    }

    @Override
    public AstNode rebuild() {
        return convertDWTypeToWeaveTypeNode(source);
    }
}
