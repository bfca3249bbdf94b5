/*
 * Builds a SemanticTerms annotation whose single value argument is an array node of string
 * literals, one per element of the array metadata value, kept in element order.
 */
package com.garletia.connectivity.fixengine.reconstruction.annotation;

import com.garletia.connectivity.codegen.internal.Helpers;

import java.util.Arrays;

import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationArgumentNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationArgumentsNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.ArrayNode;

import scala.Option;

public class SemanticTermsAnnotationFactory implements MetadataAnnotationFactory<ArrayMetadataValue>  {

    @Override
    public AnnotationNode createAnnotation(ArrayMetadataValue metadataValue) {
        // Each element is cast to LiteralMetadataValue, so an element of another kind throws
        // ClassCastException. The cast to AstNode types the list so it can become the Seq given to
        // ArrayNode. An empty element array gives an empty array node.
        var arrayElements = Arrays.stream(metadataValue.getElements())
                .map(LiteralMetadataValue.class::cast)
                .map(LiteralMetadataValue::getValue)
                .map(Helpers::string)
                .map(AstNode.class::cast)
                .toList();
        var annotationArgs = new AnnotationArgumentsNode(Helpers.seq(new AnnotationArgumentNode(
                Helpers.nameNode("value"),
                new ArrayNode(Helpers.asSeq(arrayElements), Helpers.seq()))));
        return new AnnotationNode(
                Helpers.nameNode("SemanticTerms"),
                Option.apply(annotationArgs)
        );
    }
}
