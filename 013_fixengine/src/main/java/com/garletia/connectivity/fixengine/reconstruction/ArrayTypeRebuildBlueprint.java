package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.fixengine.types.TypeIndexer;

import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.ts.ArrayType;

public class ArrayTypeRebuildBlueprint extends AbstractTypeRebuildBlueprint<TypeReferenceNode> {

    private final ArrayType arrayType;

    public ArrayTypeRebuildBlueprint(TypeIndexer typeIndexer, ArrayType arrayType) {
        super(typeIndexer);
        this.arrayType = arrayType;
    }

    /**
     * Generates a new type reference node from an array type passed.
     *
     * @return a new type reference node
     */
    @Override
    public TypeReferenceNode rebuild() {
        // The cast relies on the conversion producing a type reference, which both the basic-name
        // path and the array branch do.
        return (TypeReferenceNode) convertDWTypeToWeaveTypeNode(arrayType);
    }
}
