/*
 * Rebuilds an object type AST from a source object type, passing each field through a chain of
 * replacement instructions first. Instructions are applied in the order they were added, and each
 * one flat-maps the current stream, so a field can be dropped, kept, replaced or expanded into
 * several. After replacement, fields are deduplicated by key name, keeping the first, and
 * converted with the inherited key-value conversion.
 */
package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.types.TypeIndexer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.ts.ObjectType;

import scala.Option;

public class ObjectTypeRebuildBlueprint extends AbstractTypeRebuildBlueprint<ObjectTypeNode> {

    /**
     * The LinkedHashSet keeps insertion order and ignores an instruction equal to one already
     * added.
     */
    private final Collection<FieldReplacementInstruction> fieldReplacementInstructions;
    private final ObjectType source;

    /**
     * Creates a new instance of {@link ObjectTypeRebuildBlueprint}
     *
     * @param source  - The original object type to replace.
     * @param indexer - A type indexer to keep track of imported extra types
     */
    public ObjectTypeRebuildBlueprint(ObjectType source, TypeIndexer indexer) {
        super(indexer);
        this.fieldReplacementInstructions = new LinkedHashSet<>();
        this.source = source;
    }

    /**
     * Adds a new instruction to the object replacements instructions
     * @param instruction  to add
     */
    public void addInstruction(FieldReplacementInstruction instruction) {
        this.fieldReplacementInstructions.add(instruction);
    }

    @Override
    public ObjectTypeNode rebuild() {
        // A fresh distinctByKey predicate is created on each rebuild, so deduplication does not
        // carry over between calls; if two fields both end up keyed id, only the earlier one
        // survives.
        List<WeaveTypeNode> filteredFields = Stream.of(source.getProperties())
                                                   .flatMap(this::replace)
                                                   .filter(distinctByKey())
                                                   .<WeaveTypeNode>map(this::convertKeyValuePairTypeToKeyValueTypeNode)
                                                   .toList();
        // The rebuilt object is always open and unordered with no annotations, whatever flags the
        // source had.
        return ObjectTypeNode.apply(Helpers.asSeq(filteredFields), Option.empty(), Option.empty(), false, false, Helpers.seq());
    }

    /**
     * With no instructions the field passes through unchanged; an empty stream from any
     * instruction removes the field for all later instructions.
     */
    private Stream<KeyValuePairType> replace(KeyValuePairType keyValue) {
        Stream<KeyValuePairType> values = Stream.of(keyValue);
        for (final FieldReplacementInstruction instruction : fieldReplacementInstructions) {
            values = values.flatMap(instruction::getReplacements);
        }
        return values;
    }

    private static Predicate<KeyValuePairType> distinctByKey() {
        Map<String, Boolean> seen = new ConcurrentHashMap<>();
        // putIfAbsent returns null only the first time a key name appears, so later fields with
        // the same name are filtered out.
        return keyValuePairType -> seen.putIfAbsent(keyValuePairType.getKeyName(), true) == null;
    }

}
