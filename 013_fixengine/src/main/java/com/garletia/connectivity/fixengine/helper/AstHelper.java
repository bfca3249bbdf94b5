package com.garletia.connectivity.fixengine.helper;

import com.garletia.connectivity.codegen.internal.Helpers;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.header.directives.VersionDirective;
import org.mule.weave.v2.parser.ast.header.directives.VersionMajor;
import org.mule.weave.v2.parser.ast.header.directives.VersionMinor;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * Static helpers for reading and building DataWeave AST nodes; not meant to be instantiated.
 */
public class AstHelper {

    private AstHelper() {
    }

    /**
     * Given a AST, obtain its property name. Assumes that the AST is a key-value pair node and that the key is a string node
     * @param node        to obtain its property name.
     * @return the property name
     */
    public static String getPropertyName(AstNode node) {
        // Accepts only a key-value pair whose key is a KeyNode with a string-literal name. Any
        // other shape throws a RuntimeException carrying the node text.
        if (node instanceof KeyValuePairNode keyValuePair) {
            AstNode keyNode = keyValuePair.key();
            if (keyNode instanceof KeyNode key) {
                AstNode keyName = key.keyName();
                if (keyName instanceof StringNode stringNode) {
                    return stringNode.value();
                } else {
                    throw new RuntimeException("Invalid node: " + node);
                }
            } else {
                throw new RuntimeException("Invalid node: " + node);
            }
        } else {
            throw new RuntimeException("Invalid node: " + node);
        }
    }

    /**
     * Given a variable directive and an annotation name, return if the variable directive has the annotation name.
     * @param varDirective to look for the annotation in
     * @param annotationName to look for
     * @return if the variable directive has the annotation name
     */
    public static boolean hasAnnotation(VarDirective varDirective, String annotationName) {
        Seq<AnnotationNode> annotations = varDirective.codeAnnotations();
        List<AnnotationNode> annotationList = JavaConverters.seqAsJavaList(annotations);
        // Returns on the first match. A directive with no annotations always yields false.
        for (AnnotationNode annotation : annotationList) {
            String currentAnnotationName = annotation.name().name();

            // Matching is one-directional. An argument "a::Label" matches an annotation written
            // "Label", but an argument "Label" does not match one written "a::Label".
            boolean isSameOrRelativeAnnotation = annotationName.equals(currentAnnotationName)
                    || annotationName.endsWith("::" + currentAnnotationName);

            if (isSameOrRelativeAnnotation) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create a version directive for DataWeave v2.8
     * @return a version directive for DataWeave v2.8
     */
    public static VersionDirective createVersionDirective() {
        // Major and minor are passed as strings, so this always emits version 2.8.
        return VersionDirective.apply(VersionMajor.apply("2"), VersionMinor.apply("8"), Helpers.seq());
    }
}
