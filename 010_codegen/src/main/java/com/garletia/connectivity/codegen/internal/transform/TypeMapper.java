/*
 * Walks a DataWeave type from the root object, asks a TypeTransformationStrategy what to do with
 * each property, and collects one FieldMapping per destination Field. buildMappingFor starts
 * visitObjectType on Field.ROOT, which calls transformField for each property; a VISIT_CHILDREN
 * answer recurses back into visitObjectType, while the other answers record mappings through
 * addMapping. The strategy's context value flows downward, with each VISIT_CHILDREN action
 * supplying the context for that object's children. The map is filled in visiting order and must
 * not receive two different mappings for one field.
 */
package com.garletia.connectivity.codegen.internal.transform;

import com.garletia.connectivity.codegen.api.transform.Field;
import com.garletia.connectivity.codegen.api.transform.TypeTransformationStrategy;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NameType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.ts.AnyType;

public class TypeMapper<T extends @Nullable Object> {

    private final TypeTransformationStrategy<T> strategy;
    /**
     * Keyed by destination field; LinkedHashMap keeps visiting order, so the returned collection
     * follows the walk.
     */
    private final Map<Field, FieldMapping> mappings = new LinkedHashMap<>();

    /**
     * Private because mappings accumulate per walk: each buildMappingFor call builds a fresh
     * mapper.
     */
    private TypeMapper(TypeTransformationStrategy<T> strategy) {
        this.strategy = strategy;
    }

    /** Returns whether this object ended up mapped, either through its children or as an always-present object. */
    private boolean visitObjectType(Field field, DWType dataType, boolean isAlwaysPresent, T context) {

        // References are resolved first, so a named reference to an object type is walked like the
        // object itself.
        DWType visitedType = TypeUtils.resolveReferenceType(dataType);

        if (visitedType instanceof ObjectType objectType) {
            boolean hasOptionalMapping = false;
            boolean hasRequiredMapping = false;
            KeyValuePairType[] properties = objectType.getProperties();
            // A null property array is treated as an object with no properties.
            if (properties != null) {
                for (KeyValuePairType property : properties) {
                    // If this is a wildcard object type, we want to map the rest of the properties
                    final Field newField;
                    // A property whose key is the wildcard key goes to field.asWildcard() instead
                    // of a named subfield.
                    if (isWildcardKeyType(property.getKey())) {
                        newField = field.asWildcard();
                    } else {
                        newField = field.subfield(property.getKeyName());
                    }

                    DWType propSchema = property.getValue();
                    boolean isOptional = property.isOptionalKey();
                    // Optional properties are ignorable; a child is always present only if it is
                    // required and its parent is too, e.g. required b under optional a is not
                    // always present.
                    boolean wasMapped = transformField(newField, propSchema, isOptional, !isOptional && isAlwaysPresent,
                                                       context);
                    // hasOptionalMapping turns true when any child was mapped, required or not;
                    // hasRequiredMapping only when a required child was.
                    hasOptionalMapping = hasOptionalMapping || wasMapped;
                    hasRequiredMapping = hasRequiredMapping || (!isOptional && wasMapped);
                }
            }

            // When the strategy opts in, an open object gets an extra wildcard entry typed Any; it
            // is ignorable and not always present, and if mapped it counts only towards
            // hasOptionalMapping.
            if (!objectType.isClosed() && strategy.openObjectAsWildcard()) {
                Field restField = field.asWildcard();
                AnyType propSchema = AnyType.apply();
                boolean wasMapped = transformField(restField, propSchema, true, false, context);
                hasOptionalMapping = hasOptionalMapping || wasMapped;
            }

            // The root element is special, so nothing else to do
            if (field == Field.ROOT) {
                return true;
            }

            // Make sure to add an empty object mapping if this object is always present
            // and no child was mapped (i.e.: it was an empty object)

            if (isAlwaysPresent && !mappings.containsKey(field)) {
                if (!hasOptionalMapping) {
                    addMapping(field, FieldMapping.valueToField(Map.of(), field));
                } else if (!hasRequiredMapping) {
                    addMapping(field, FieldMapping.defaultValueForField(Map.of(), field));
                }
                return true;
            } else {
                // Otherwise the object counts as mapped if some descendant was, or if it already
                // holds a mapping of its own (such as a default value).
                return hasOptionalMapping || mappings.containsKey(field);
            }
        } else {
            // Reached when the strategy answers VISIT_CHILDREN for a field whose resolved type is
            // not an object, or when the root type is not one.
            throw new IllegalStateException("Cannot perform `VISIT_CHILDREN` on non-object nodes");
        }
    }

    /**
     * The wildcard property is recognised by a KeyType whose NameType name has an empty value.
     */
    private static boolean isWildcardKeyType(DWType type) {
        return type instanceof KeyType key
                && key.getName() instanceof NameType name
                && name.getValue().isEmpty();
    }

    /**
     * Returns whether the field, or something beneath it, ended up mapped; the strategy receives
     * the negation of isIgnorable as its isRequired flag.
     */
    private boolean transformField(Field field, DWType dataType, boolean isIgnorable, boolean isAlwaysPresent,
                                   T context) {

        TypeTransformationStrategy.TransformAction<T> action = strategy.transformField(field, dataType, !isIgnorable,
                                                                                       context);

        return switch (action.getAction()) {
            case VISIT_CHILDREN -> {
                // The object's default is recorded before its children are visited, so
                // visitObjectType then finds the field already mapped, adds no empty-object
                // mapping and returns true.
                if (action.hasValue()) {
                    addMapping(field, FieldMapping.defaultValueForField(action.getValue(), field));
                }
                yield visitObjectType(field, dataType, isAlwaysPresent, action.getContext());

            }
            case MAP_TO -> {
                // Wildcard destinations use fieldToWildcardField, which takes the type and has no
                // slot for a default value.
                if (field.isWildcard()) {
                    if (action.hasValue()) {
                        throw new IllegalStateException("Wildcard fields cannot be mapped with default values!");
                    }
                    addMapping(field, FieldMapping.fieldToWildcardField(action.getField(), field, dataType));
                } else if (action.hasValue()) {
                    addMapping(field, FieldMapping.fieldToField(action.getField(), field, action.getValue(),
                                                                action.getAnnotations()));
                } else {
                    addMapping(field, FieldMapping.fieldToField(action.getField(), field, action.getAnnotations()));
                }
                yield true;
            }
            case IGNORE -> {
                // We only ignore optional fields, never required fields!
                if (!isIgnorable) {
                    throw new IllegalStateException("Cannot ignore a required parameter: The strategy tried to ignore " +
                                                            "the field " + field + " with type " + dataType);
                }
                // Returning false keeps an ignored field from counting towards its parent's mapped
                // flags.
                yield false;
            }
            case ALWAYS -> {
                addMapping(field, FieldMapping.valueToField(action.getValue(), field));
                yield true;
            }
        };
    }

    private void addMapping(Field field, FieldMapping mapping) {
        // The map is updated before the check, so re-adding an equal mapping is harmless and a
        // different one aborts the build with an exception.
        FieldMapping previousMapping = mappings.put(field, mapping);
        if (previousMapping != null && !previousMapping.equals(mapping)) {
            throw new IllegalStateException("Multiple mappings to the same field from different sources");
        }
    }

    /**
     * Root is visited as always present, so a root-level build never gets an empty-object mapping.
     */
    public static Collection<FieldMapping> buildMappingFor(DWType dataType, TypeTransformationStrategy<?> strategy) {
        TypeMapper<?> mapper = new TypeMapper<>(strategy);
        // Without an operation model there is no initial context
        mapper.visitObjectType(Field.ROOT, dataType, true, null);
        // Returns the map's live values view, in visiting order.
        return mapper.mappings.values();
    }

    public static <T extends @Nullable Object> Collection<FieldMapping> buildMappingFor(OperationModel operationModel,
                                                                                        TypeTransformationStrategy<T> strategy) {
        TypeMapper<T> mapper = new TypeMapper<>(strategy);
        DWType dataType = operationModel.getInputType().getDataType();
        // The strategy derives the starting context from the operation, and the operation's input
        // type becomes the root of the walk.
        T context = strategy.getInitialContextFor(operationModel);
        mapper.visitObjectType(Field.ROOT, dataType, true, context);
        return mapper.mappings.values();
    }
}
