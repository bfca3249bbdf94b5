/*
 * Builds an annotation node whose name is given to the constructor, with one argument called
 * value. That argument holds the metadata value as a number literal when its type is a NumberType,
 * and as a string literal otherwise.
 */
package com.garletia.connectivity.fixengine.reconstruction.annotation;

import com.garletia.connectivity.codegen.internal.Helpers;

import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.parser.ast.LiteralExpressionValueAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationArgumentNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationArgumentsNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;

import scala.Option;

public class LiteralMetadataAnnotationFactory implements MetadataAnnotationFactory<LiteralMetadataValue> {

    /**
     * Name given to every annotation this instance creates; it is fixed at construction, so one
     * instance serves a single annotation kind.
     */
    private final String annotationName;

    public LiteralMetadataAnnotationFactory(String name) {
        this.annotationName = name;
    }

    /**
     * The raw value string is passed on unchanged, and only the node kind depends on the type: "5"
     * typed as number becomes a NumberNode, while "5" with any other type becomes a string node.
     */
    private LiteralExpressionValueAstNode createValueNode(LiteralMetadataValue metadataValue) {
        if (metadataValue.getType() instanceof NumberType) {
            return NumberNode.apply(metadataValue.getValue(), Helpers.seq());
        }
        return Helpers.string(metadataValue.getValue());
    }

    @Override
    public AnnotationNode createAnnotation(LiteralMetadataValue dwMetadataValue) {
        return new AnnotationNode(Helpers.nameNode(this.annotationName),
                Option.apply(new AnnotationArgumentsNode(
                        Helpers.seq(new AnnotationArgumentNode(Helpers.nameNode("value"),
                                createValueNode(dwMetadataValue))))));
    }
}
