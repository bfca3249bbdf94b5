package com.garletia.connectivity.fixengine.types;

import com.garletia.connectivity.fixengine.reconstruction.ArrayTypeRebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.FieldReplacementInstruction;
import com.garletia.connectivity.fixengine.reconstruction.ImportDirectiveRebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.ObjectTypeRebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.RebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.TypeDirectiveRebuildBlueprint;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.compress.utils.Lists;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.ObjectType;

/**
 * Index for one conversion run. Type blueprints are keyed by DWType.toString(), operation
 * blueprints are listed per key, and import blueprints are kept per module. Reference types seen
 * in the source script are also collected. Blueprints receive this indexer so they can resolve
 * each other. All state is in plain unsynchronized hash maps.
 */
public class TypeIndexer {

    /** Map containing type replacement instructions */
    private final Map<String, RebuildBlueprint<?>> domainTypeReplacements;

    /** Map containing the fields that need to be imported per file */
    private final Map<String, ImportDirectiveRebuildBlueprint> importsPerModule;

    /** Map containing the script replacements */
    private final Map<String, List<RebuildBlueprint<?>>> operationReplacements;

    /** Set containing the types present in the original document, necessary to delete the unused ones */
    private final Set<ReferenceType> usedReferenceTypes;

    public TypeIndexer() {
        this.domainTypeReplacements = new HashMap<>();
        this.importsPerModule = new HashMap<>();
        this.operationReplacements = new HashMap<>();
        this.usedReferenceTypes = new HashSet<>();
    }

    /**
     * Searches for an operation replacement blueprint in the list corresponding to a specific operation.
     *
     * @param operationName  the name of the operation
     * @param blueprintClass the expected class of the replacement blueprint
     * @return An optional containing the replacement blueprint to use
     */
    public <T extends RebuildBlueprint<?>> Optional<T> getOperationReplacementBlueprint(
            String operationName, Class<T> blueprintClass) {
        // Returns the first blueprint, in insertion order, that is an instance of the class. Later
        // blueprints of the same class under that key are never returned. The name must equal the
        // key used in addOperationReplacement, otherwise the result is empty.
        return Optional.ofNullable(operationReplacements.get(operationName))
                .flatMap(rebuildBlueprints -> rebuildBlueprints.stream()
                        .filter(blueprintClass::isInstance)
                        .findFirst())
                .map(blueprintClass::cast);
    }

    /**
     * Fetches the imports needed for a module.
     *
     * @param module module to get the imports for
     * @return an optional containing the required imports on this module
     */
    public Optional<ImportDirectiveRebuildBlueprint> getImportsForModule(final String module) {
        return Optional.ofNullable(importsPerModule.get(module));
    }

    /**
     * Adds a type to a module's imports.
     *
     * @param module module containing the type
     * @param type   name of the type to keep
     */
    public void addTypeForImport(final String module, final String type) {
        // One import blueprint per module is created on first use, so repeated calls accumulate
        // into it.
        final var blueprint = importsPerModule.computeIfAbsent(module, s -> new ImportDirectiveRebuildBlueprint());

        blueprint.addImportedElement(type);
    }

    /**
     * Getter for the domain structure replacements.
     *
     * @return a collection of blueprints for domain types.
     */
    public Collection<RebuildBlueprint<?>> getDomainReplacements() {
        return domainTypeReplacements.values();
    }

    /**
     * Fetches the Rewrite configuration for a parsed data type.
     *
     * @param dwType data type to fetch rewrite configurations for
     * @return optional containing the optional rewrite instruction (and rewrite blueprint) that needs to be applied for this type
     */
    public Optional<RebuildBlueprint<?>> getTypeReplacement(final DWType dwType) {
        // Keyed by the textual form, so distinct type instances with the same toString() share one
        // blueprint.
        return getTypeReplacement(dwType.toString());
    }

    /**
     * Fetches the Rewrite configuration for a type by name.
     *
     * @param key the name of the type to fetch
     * @return optional containing the optional rewrite instruction (and rewrite blueprint) that needs to be applied for this type
     */
    public Optional<RebuildBlueprint<?>> getTypeReplacement(final String key) {
        return Optional.ofNullable(domainTypeReplacements.get(key));
    }

    /**
     * Computes the type replacement blueprint using a supplier method.
     *
     * @param dwType                   data type to fetch blueprint for
     * @param typeReplacementSupplier  supplier method to fetch a blueprint for this data type
     * @return the already existing type replacement blueprint when there was one, the supplied one otherwise.
     */
    public <T extends RebuildBlueprint<?>> T computeTypeReplacement(
            final DWType dwType, final Supplier<T> typeReplacementSupplier) {
        // When a blueprint already exists for this key, the supplier is not called and the
        // existing one is returned, even if it has a different class. The unchecked cast then
        // fails with ClassCastException at the caller. The supplier must not add to this index
        // itself: HashMap.computeIfAbsent may throw ConcurrentModificationException when the
        // mapping function modifies the map.
        return (T) domainTypeReplacements.computeIfAbsent(dwType.toString(), k -> typeReplacementSupplier.get());
    }

    /**
     * Adds a type directive replacement instruction to the index.
     *
     * @param dwType       type for which the index will record the replacement instruction.
     * @param replacedType type that the replaced type references.
     * @param newTypeName  the new name to use for this type.
     * @return the new type directive rebuild blueprint created for the new indexed type.
     */
    public TypeDirectiveRebuildBlueprint addTypeDirectiveReplacement(final DWType dwType, final DWType replacedType, final String newTypeName) {
        // The referenced type must be indexed before the directive that points to it. Otherwise
        // this throws IllegalStateException.
        final RebuildBlueprint<? extends WeaveTypeNode> typeRebuildBlueprint = (RebuildBlueprint) getTypeReplacement(replacedType)
                .orElseThrow(() -> new IllegalStateException("Type replacement missing for Type: " + replacedType));

        // If dwType is already indexed, newTypeName is ignored and the existing blueprint is
        // returned.
        return computeTypeReplacement(dwType,
                () -> new TypeDirectiveRebuildBlueprint(newTypeName, typeRebuildBlueprint, this));
    }

    /**
     * Adds a composite type replacement instruction to the index.
     * @param objectType type for which the the index will record the replacement instruction.
     * @return the new composite type replacement blueprint created for the new indexed type.
     */
    public ObjectTypeRebuildBlueprint addObjectTypeReplacement(final ObjectType objectType) {
        // Repeated calls for the same type string share a single blueprint.
        return computeTypeReplacement(objectType, () -> new ObjectTypeRebuildBlueprint(objectType, this));
    }

    /**
     * Adds a composite type replacement instruction to the index.
     * @param objectType type for which the the index will record the replacement instruction.
     * @param fieldReplacementInstructions instructions necessary to modify the fields for the replaced type.
     * @return the new composite type replacement blueprint created for the new indexed type.
     */
    public ObjectTypeRebuildBlueprint addObjectTypeReplacement(
            final ObjectType objectType,
            final FieldReplacementInstruction... fieldReplacementInstructions) {
        final ObjectTypeRebuildBlueprint typeRebuildBlueprint = addObjectTypeReplacement(objectType);
        // Instructions go into the shared blueprint, so two calls for one type accumulate the
        // instructions of both. With no instructions, this only registers the type.
        Stream.of(fieldReplacementInstructions).forEach(typeRebuildBlueprint::addInstruction);

        return typeRebuildBlueprint;
    }

    /**
     * Adds an array type replacement instruction to the index.
     * @param arrayType type for which the index will record the replacement instruction.
     * @return the new array type replacement blueprint created for the new indexed type.
     */
    public ArrayTypeRebuildBlueprint addArrayTypeReplacement(final ArrayType arrayType) {
        return computeTypeReplacement(arrayType, () -> new ArrayTypeRebuildBlueprint(this, arrayType));
    }

    /**
     * Adds a ReferenceType, parsed from the original DW script, to the index.
     * @param referenceType type parsed from the original script
     */
    public void addReferenceType(final ReferenceType referenceType) {
        // Duplicates with the same qualified name are collapsed later, in getUnmodifiedTypes.
        usedReferenceTypes.add(referenceType);
    }

    /**
     * Fetches a collection of unmodified reference types, to be included without changes in the resulting DW script.
     * @return the collection of reference types that don't need modifications.
     */
    public Collection<ReferenceType> getUnmodifiedTypes() {
        // Only type directive blueprints carry a new name. Reference types whose simple name
        // matches one are left out because they are rebuilt instead. The match is on the simple
        // name, so a same-named type from another module is dropped too.
        final List<String> rewrittenTypes = domainTypeReplacements.values().stream()
                .filter(tr -> tr instanceof TypeDirectiveRebuildBlueprint)
                .map(tr -> ((TypeDirectiveRebuildBlueprint) tr).getName())
                .toList();
        // Collapses by fully qualified name and keeps the first seen. HashSet iteration order
        // makes both that choice and the result order unspecified.
        return usedReferenceTypes.stream()
                .filter(((Predicate<ReferenceType>) type -> rewrittenTypes.contains(type.getReferenceTypeName())).negate())
                .collect(Collectors.toMap(ReferenceType::getReferenceFQName, Function.identity(), (t1, t2) -> t1))
                .values();
    }

    /**
     * Adds an operation replacement instruction to the index
     * @param moduleName name of the module containing the operation
     * @param rebuildBlueprint operation replacement instructions
     */
    public void addOperationReplacement(final String moduleName, final RebuildBlueprint<?> rebuildBlueprint) {
        operationReplacements.compute(moduleName, (k, v) -> {
            // The first blueprint for a key creates a mutable list. Later ones are appended in
            // call order, which is the order getOperationReplacementBlueprint searches.
            v = Optional.ofNullable(v).orElseGet(Lists::newArrayList);
            v.add(rebuildBlueprint);
            return v;
        });
    }
}
