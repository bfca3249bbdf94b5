package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.types.TypeIndexer;
import com.garletia.connectivity.fixengine.types.TypeNamingHelper;

import lombok.Getter;

import org.mule.weave.v2.parser.ast.header.directives.ScopeNode;
import org.mule.weave.v2.parser.ast.header.directives.TypeDirective;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;

/**
 * Emits a public type directive whose value comes from another blueprint.
 */
public class TypeDirectiveRebuildBlueprint extends AbstractTypeRebuildBlueprint<TypeDirective> {

    @Getter
    private final String                               name;
    private final RebuildBlueprint<? extends WeaveTypeNode> valueRebuildBlueprint;

    /**
     * Creates a new instance of {@link TypeDirectiveRebuildBlueprint}
     * @param nameOfTypePlusNamespacePrefix - The name of the new type plus its namespace prefix
     * @param valueRebuildBlueprint         - The new type definition
     * @param indexer                       - A type indexer to keep track of imported extra types
     */
    public TypeDirectiveRebuildBlueprint(String nameOfTypePlusNamespacePrefix, RebuildBlueprint<? extends WeaveTypeNode> valueRebuildBlueprint, TypeIndexer indexer) {
        super(indexer);
        this.name = nameOfTypePlusNamespacePrefix;
        this.valueRebuildBlueprint = valueRebuildBlueprint;
    }

    @Override
    public TypeDirective rebuild() {
        // The name goes through safeNameNode rather than a raw name node. No type parameters or
        // annotations are emitted, and the value is rebuilt on every call.
        return new TypeDirective(TypeNamingHelper.safeNameNode(name), Option.empty(),
                                 valueRebuildBlueprint.rebuild(),
                                 Helpers.seq(),
                                 ScopeNode.publicScope());
    }

}
