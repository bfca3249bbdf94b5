/*
 * Builds the call expression extractRequestBody<T>() with no arguments and no annotations. T is
 * the stored output reference type converted through the inherited dispatcher. That conversion
 * registers the reference with the indexer as a side effect.
 */
package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.types.TypeIndexer;

import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallParametersNode;
import org.mule.weave.v2.parser.ast.types.TypeParametersApplicationListNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.ts.ReferenceType;

import scala.Option;

public class OperationOutputRebuildBlueprint extends AbstractTypeRebuildBlueprint<FunctionCallNode> implements
        RebuildBlueprint<FunctionCallNode> {

    private final ReferenceType outputTypeReference;

    public OperationOutputRebuildBlueprint(ReferenceType outputTypeReference, TypeIndexer indexer) {
        super(indexer);
        this.outputTypeReference = outputTypeReference;
    }

    /**
     * Generates the AST for the output reference.
     *
     * @return the AST for the output reference
     */
    @Override
    public FunctionCallNode rebuild() {
        final VariableReferenceNode variableReference = new VariableReferenceNode(Helpers.nameNode("extractRequestBody"), Helpers.seq());
        final FunctionCallParametersNode parameters = new FunctionCallParametersNode(Helpers.seq());
        // The converted output type is the only type argument, and the conversion is redone on
        // each rebuild call.
        final TypeParametersApplicationListNode typeParameters = new TypeParametersApplicationListNode(Helpers.seq(new WeaveTypeNode[]{convertDWTypeToWeaveTypeNode(outputTypeReference)}));
        return new FunctionCallNode(variableReference, parameters, Option.apply(typeParameters), Helpers.seq());
    }
}
