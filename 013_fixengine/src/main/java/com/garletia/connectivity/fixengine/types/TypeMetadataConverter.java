/*
 * Converts a type's metadata entries into annotation nodes by looking up each entry's name in a
 * fixed table of factories. Entries whose name has no factory are dropped, and the rest keep their
 * input order. One shared factory instance per key serves every call.
 */
package com.garletia.connectivity.fixengine.types;

import com.google.common.collect.ImmutableMap;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.reconstruction.annotation.LiteralMetadataAnnotationFactory;
import com.garletia.connectivity.fixengine.reconstruction.annotation.MetadataAnnotationFactory;
import com.garletia.connectivity.fixengine.reconstruction.annotation.SemanticTermsAnnotationFactory;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;

import java.util.Map;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class TypeMetadataConverter {

    /**
     * Keys are metadata entry names. The raw factory type lets literal and array factories share
     * one map, but createAnnotation is then called unchecked. An entry whose value does not match
     * its factory's type fails at run time with ClassCastException. ImmutableMap's build rejects
     * duplicate keys, so two equal keys would stop class initialisation.
     */
    private static final Map<String, MetadataAnnotationFactory> ANNOTATION_FACTORIES =  ImmutableMap.<String, MetadataAnnotationFactory>builder()
            .put(MetadataKey.DESCRIPTION.getKey(), new LiteralMetadataAnnotationFactory("Description"))
            .put(MetadataKey.LABEL.getKey(), new LiteralMetadataAnnotationFactory("Label"))
            .put(MetadataKey.HELP_TEXT.getKey(), new LiteralMetadataAnnotationFactory("HelpText"))
            .put(MetadataKey.SEMANTIC_TERMS.getKey(), new SemanticTermsAnnotationFactory())
            .put("minSize", new LiteralMetadataAnnotationFactory("MinSize"))
            .put("maxSize", new LiteralMetadataAnnotationFactory("MaxSize"))
            .put(MetadataKey.DEFAULT_VALUE.getKey(), new LiteralMetadataAnnotationFactory("DefaultValue"))
            .build();

    /**
     * Generates a Seq containing the annotations that correspond to the metadata properties of a type.
     * @param metadataEntries metadata properties of the original type
     * @return a Seq containing the resulting annotations, that can be then added to a type node.
     */
    public Seq<AnnotationNode> convertMetadataToAnnotations(final DWMetadata[] metadataEntries) {
        // Example: entries named minSize and an unmapped name produce a Seq holding only a MinSize
        // annotation. An empty array gives an empty Seq.
        return Helpers.asSeq(
                Stream.of(metadataEntries)
                        .filter((entry) -> ANNOTATION_FACTORIES.containsKey(entry.getName()))
                        .map(
                                (entry) -> ANNOTATION_FACTORIES.get(entry.getName()).createAnnotation(entry.getValue())
                        ).toList()
        );
    }
}
