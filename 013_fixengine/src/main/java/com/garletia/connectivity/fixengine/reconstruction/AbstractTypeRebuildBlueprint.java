/*
 * Converts DataWeave tooling type descriptions into parser AST type nodes, as the shared base that
 * concrete rebuild blueprints draw on. convertDWTypeToWeaveTypeNode is the recursive dispatcher:
 * it derives annotations from the type's metadata, registers each annotation name for import, then
 * tries a basic named reference before falling through to the array, object, type selector,
 * reference, union and binary branches. Object types first ask the indexer for a replacement
 * blueprint; otherwise their fields go through convertKeyValuePairTypeToKeyValueTypeNode, which
 * recurses back into the dispatcher for each value. Conversion mutates the shared indexer, so
 * every call also records imports and reference types.
 */
package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.types.TypeIndexer;
import com.garletia.connectivity.fixengine.types.TypeMetadataConverter;
import com.garletia.connectivity.fixengine.types.TypeNamingHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BinaryType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.parser.ast.types.UnionTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.TypeSelectorType;

import scala.Option;
import scala.collection.Seq;

public abstract class AbstractTypeRebuildBlueprint<T extends AstNode> implements RebuildBlueprint<T> {

    /**
     * Shared with subclasses; it collects import and reference registrations during conversion and
     * supplies replacement blueprints for object types.
     */
    protected final TypeIndexer                indexer;
    private final   TypeMetadataConverter      typeMetadataConverter;

    /**
     * Creates a new instance of {@link AbstractTypeRebuildBlueprint}
     * @param indexer         the indexer, used for grouping referenced types.
     */
    public AbstractTypeRebuildBlueprint(TypeIndexer indexer) {
        this.indexer = indexer;
        typeMetadataConverter = new TypeMetadataConverter();
    }

    /**
     * Converts a key value pair type to its AST representation
     * @param keyValuePairType to build
     * @return the new {@link KeyValueTypeNode} AST
     */
    protected KeyValueTypeNode convertKeyValuePairTypeToKeyValueTypeNode(KeyValuePairType keyValuePairType) {
        // The value type is converted recursively before the key node is built from the key name,
        // and the repeated and optional-key flags are carried over unchanged.
        WeaveTypeNode valueTypeNode = convertDWTypeToWeaveTypeNode(keyValuePairType.getValue());
        return KeyValueTypeNode.apply(Helpers.keyType(keyValuePairType.getKeyName()), valueTypeNode,
                                      keyValuePairType.repeated(), keyValuePairType.isOptionalKey());
    }

    /**
     * A string type with a literal value becomes a reference named by that value in double quotes,
     * so value abc yields "abc". Otherwise, including a string type without a value, the name
     * comes from TypeNamingHelper by runtime class. An empty result tells the caller to use the
     * structural branches.
     */
    private Optional<WeaveTypeNode> getBasicTypeReference(DWType dwType, Seq<AnnotationNode> annotations) {
        return Optional.of(dwType)
                .filter(StringType.class::isInstance)
                .flatMap(stringType -> ((StringType) stringType).getValue()
                        .map(value -> Helpers.nameNode(String.format("\"%s\"", value))))
                .or(() -> TypeNamingHelper.getBasicTypeName(dwType.getClass()))
                .map(nameIdentifier ->
                        TypeReferenceNode.apply(
                                nameIdentifier, Option.empty(),
                                Option.empty(),
                                Option.empty(),
                                annotations)
                );
    }

    /**
     * Converts a DataWeave type to its AST representation
     * @param dwType to convert.
     * @return the generated AST.
     */
    protected WeaveTypeNode convertDWTypeToWeaveTypeNode(DWType dwType) {
        // Types whose resource identifier is "anonymous" carry no annotations; all others get
        // annotations converted from their metadata.
        Seq<AnnotationNode> annotations = "anonymous".equals(dwType.getLocation().getResourceIdentifier().getFQNIdentifier())
                ? Helpers.seq()
                : typeMetadataConverter.convertMetadataToAnnotations(dwType.getTypeMetadata());

        // The lambda returns null because Scala's foreach takes a function with a return value.
        // Each annotation name is registered as an import from types::Types.
        annotations.foreach(annotation -> {
            indexer.addTypeForImport("types::Types", annotation.name().name());
            return null;
        });

        // A basic named reference takes precedence; the kind-specific branches only run when none
        // was found.
        return getBasicTypeReference(dwType, annotations).orElseGet(() -> {

            if (dwType instanceof ArrayType arrayType) {
                // The element type is converted recursively and wrapped as Array with one type
                // argument.
                WeaveTypeNode elementType = convertDWTypeToWeaveTypeNode(arrayType.arrayOf());
                return new TypeReferenceNode(new NameIdentifier("Array", Option.empty()),
                                             Option.apply(Helpers.seq(elementType)), Option.empty(), Option.empty(),
                                             annotations);

            } else if (dwType instanceof ObjectType objectType) {
                // A replacement blueprint registered for this object type is expected to be an
                // ObjectTypeRebuildBlueprint and replaces the plain field-by-field conversion.
                return indexer.getTypeReplacement(objectType)
                              .map(blueprint -> ((ObjectTypeRebuildBlueprint) blueprint).rebuild())
                              .orElseGet(() -> {
                                  // Without a replacement, each property becomes a key-value type
                                  // node in source order, and the closed and ordered flags are
                                  // copied from the source.
                                  List<WeaveTypeNode> fieldNodes = Arrays.stream(objectType.getProperties())
                                                                         .map(this::convertKeyValuePairTypeToKeyValueTypeNode)
                                                                         .collect(Collectors.toList());
                                  Seq<WeaveTypeNode> fieldsSeq = Helpers.asSeq(fieldNodes);
                                  return ObjectTypeNode.apply(fieldsSeq, Option.empty(), Option.empty(), objectType.isClosed(),
                                                              objectType.isOrdered(), annotations);
                              });


            } else if (dwType instanceof TypeSelectorType typeSelectorType) {
                // The selector is recorded with the indexer and referenced by its toString text.
                indexer.addReferenceType(typeSelectorType);
                return new TypeReferenceNode(Helpers.nameNode(typeSelectorType.toString()), Option.empty(),
                                             Option.empty(), Option.empty(),
                                             annotations);

            } else if (dwType instanceof ReferenceType referenceType) {
                // Recording the reference lets the indexer group referenced types, and the node
                // uses only the reference name.
                indexer.addReferenceType(referenceType);
                return new TypeReferenceNode(Helpers.nameNode(referenceType.getReferenceTypeName()), Option.empty(),
                                             Option.empty(),
                                             Option.empty(), annotations);

            } else if (dwType instanceof UnionType unionType) {
                // Each union member is converted recursively, keeping member order.
                List<WeaveTypeNode> unionMembers = Arrays.stream(unionType.unionOf())
                                                         .map(this::convertDWTypeToWeaveTypeNode)
                                                         .collect(Collectors.toList());
                Seq<WeaveTypeNode> membersSeq = Helpers.asSeq(unionMembers);
                return new UnionTypeNode(membersSeq, Option.empty(), Option.empty(), annotations);
            } else if (dwType instanceof BinaryType) {
                // Binary types become a plain reference named Binary.
                return new TypeReferenceNode(new NameIdentifier("Binary", Option.empty()),
                                             Option.empty(),
                                             Option.empty(), Option.empty(),
                                             annotations);
            }
            // Any kind not matched above becomes the shared Any type node.
            return Helpers.ANY_TYPE;
        });
    }

}
