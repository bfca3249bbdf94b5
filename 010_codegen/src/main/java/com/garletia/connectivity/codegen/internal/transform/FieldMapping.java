/*
 * Describes how one destination field gets its value: copied from a source field, set to a fixed
 * value, given a fallback default, or merged into a wildcard field. Each static factory picks a
 * MappingKind and fills only the slots that kind uses. Each kind-specific getter checks the kind
 * and throws IllegalStateException when asked for a slot the kind lacks. valueSource is shared: it
 * holds the constant for VALUE_TO_FIELD and the default for both fallback kinds. Equality compares
 * every slot, which TypeMapper relies on when the same field is mapped twice.
 */
package com.garletia.connectivity.codegen.internal.transform;

import com.garletia.connectivity.codegen.api.transform.Field;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;

public class FieldMapping {

    /**
     * Decides which nullable slots below are set and which getters may be called.
     */
    private final MappingKind kind;
    /**
     * Set for VALUE_TO_FIELD, FIELD_TO_FIELD_WITH_FALLBACK and VALUE_TO_FIELD_FALLBACK; null for
     * the other two kinds.
     */
    @Nullable
    private final Object valueSource;
    /**
     * Set only for FIELD_TO_FIELD, FIELD_TO_FIELD_WITH_FALLBACK and FIELD_TO_WILDCARD_FIELD.
     */
    @Nullable
    private final Field fieldSource;
    /**
     * Set only for FIELD_TO_WILDCARD_FIELD, where it is the type of the values merged in.
     */
    @Nullable
    private final DWType fieldType;
    private final Field fieldDestination;
    /**
     * Stored as given, without copying; factories for the value kinds and the wildcard kind pass
     * List.of().
     */
    private final List<CodeSourceLocation.AnnotationInfo> annotations;

    /**
     * defaultValue lands in valueSource, so the one slot serves as both constant and default
     * depending on kind.
     */
    private FieldMapping(MappingKind kind, @Nullable Field fieldSource, Field fieldDestination,
                         @Nullable Object defaultValue, List<CodeSourceLocation.AnnotationInfo> annotations,
                         @Nullable DWType fieldType) {
        this.kind = kind;
        this.valueSource = defaultValue;
        this.fieldSource = fieldSource;
        this.fieldDestination = fieldDestination;
        this.annotations = annotations;
        this.fieldType = fieldType;
    }

    public static FieldMapping fieldToField(Field source, Field destination,
                                            List<CodeSourceLocation.AnnotationInfo> annotations) {
        // Plain copy with no default, so getDefaultValue and getValueSource both throw for the
        // result.
        return new FieldMapping(MappingKind.FIELD_TO_FIELD, source, destination, null, annotations, null);
    }

    /**
     * Differs from the three-argument overload only by the default, which switches the kind to
     * FIELD_TO_FIELD_WITH_FALLBACK; a null default is stored but later makes getDefaultValue fail.
     */
    public static FieldMapping fieldToField(Field source, Field destination, Object defaultValue,
                                            List<CodeSourceLocation.AnnotationInfo> annotations) {
        return new FieldMapping(MappingKind.FIELD_TO_FIELD_WITH_FALLBACK, source, destination, defaultValue,
                                annotations, null);
    }

    /**
     * The fixed value goes into valueSource and is read back through getValueSource.
     */
    public static FieldMapping valueToField(Object source, Field destination) {
        return new FieldMapping(MappingKind.VALUE_TO_FIELD, null, destination, source, List.of(), null);
    }

    /**
     * Same slots as valueToField but tagged VALUE_TO_FIELD_FALLBACK, so the value is read through
     * getDefaultValue and getValueSource throws.
     */
    public static FieldMapping defaultValueForField(Object source, Field destination) {
        return new FieldMapping(MappingKind.VALUE_TO_FIELD_FALLBACK, null, destination, source, List.of(), null);
    }

    public static FieldMapping fieldToWildcardField(Field source, Field destination, DWType fieldType) {
        // Precondition checked eagerly, so a wildcard mapping always has a wildcard destination.
        if (!destination.isWildcard()) {
            throw new IllegalArgumentException("Destination field should be a wildcard field");
        }
        return new FieldMapping(MappingKind.FIELD_TO_WILDCARD_FIELD, source, destination, null, List.of(), fieldType);
    }

    public MappingKind getKind() {
        return kind;
    }

    public Field getFieldSource() {
        if ((kind != MappingKind.FIELD_TO_FIELD) && (kind != MappingKind.FIELD_TO_FIELD_WITH_FALLBACK) &&
                (kind != MappingKind.FIELD_TO_WILDCARD_FIELD)) {
            throw new IllegalStateException("The `fieldSource` field is only legal for field-to-field and " +
                                                    "field-to-field-with-fallback mappings" +
                                                    " (this mapping is of kind " + kind + ").");
        }
        // The field-sourced factories take a non-null source under the package's null-marking, so
        // this check only fires if that contract is broken.
        return Objects.requireNonNull(this.fieldSource, "Should never be null on field-to-field mappings");
    }

    public Field getFieldDestination() {
        return fieldDestination;
    }

    public Object getValueSource() {
        // Even though VALUE_TO_FIELD_FALLBACK also fills valueSource, it must be read through
        // getDefaultValue, not here.
        if (kind != MappingKind.VALUE_TO_FIELD) {
            throw new IllegalStateException("The `valueSource` field is only legal for value-to-field mappings" +
                                                    " (this mapping is of kind " + kind + ").");
        }
        return Objects.requireNonNull(this.valueSource, "Should never be null on value-to-field mappings");
    }

    public Object getDefaultValue() {
        if (kind != MappingKind.FIELD_TO_FIELD_WITH_FALLBACK && kind != MappingKind.VALUE_TO_FIELD_FALLBACK) {
            throw new IllegalStateException("The `valueSource` field only represents a default value for " +
                                                    "`field-to-field-with-fallback` and " +
                                                    "`value-to-field-fallback` mappings"
                                                    + " (this mapping is of kind " + kind + ").");
        }
        return Objects.requireNonNull(this.valueSource, "`null` is not yet supported as a default value. Sorry!");
    }

    public List<CodeSourceLocation.AnnotationInfo> getAnnotations() {
        // For FIELD_TO_WILDCARD_FIELD this always yields an empty list, since its factory passes
        // List.of().
        if (kind != MappingKind.FIELD_TO_FIELD && kind != MappingKind.FIELD_TO_FIELD_WITH_FALLBACK &&
                kind != MappingKind.FIELD_TO_WILDCARD_FIELD) {
            throw new IllegalStateException("Only `field-to-field`, `field-to-field-with-fallback` and " +
                                                    "`field-to-wildcard-field` mappings can carry annotations" +
                                                    " (this mapping is of kind " + kind + ").");
        }
        return annotations;
    }

    public DWType getType() {
        // Only the wildcard kind records a type; the other kinds leave fieldType null.
        if (kind != MappingKind.FIELD_TO_WILDCARD_FIELD) {
            throw new IllegalStateException("The field type is only available when mapping `field-to-wildcard-field`" +
                                                    " fields" + " (this mapping is of kind " + kind + ").");
        }
        return Objects.requireNonNull(this.fieldType, "Should never be null on field-to-wildcard-field mappings");
    }

    /**
     * Read with toString below: FIELD_TO_FIELD copies a source, VALUE_TO_FIELD writes a constant,
     * the two fallback kinds add a default, and FIELD_TO_WILDCARD_FIELD merges a source into the
     * wildcard destination.
     */
    public enum MappingKind {
        FIELD_TO_FIELD,
        VALUE_TO_FIELD,
        FIELD_TO_FIELD_WITH_FALLBACK,
        VALUE_TO_FIELD_FALLBACK,
        FIELD_TO_WILDCARD_FIELD,
    }

    /**
     * fieldType is compared too, so two wildcard mappings that differ only in type are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldMapping that = (FieldMapping) o;
        // TypeMapper.addMapping accepts a repeated mapping for a field only when this returns
        // true, so any slot added later must be compared here too.
        return kind == that.kind &&
                Objects.equals(valueSource, that.valueSource) &&
                Objects.equals(this.fieldSource, that.fieldSource) &&
                Objects.equals(this.fieldDestination, that.fieldDestination) &&
                Objects.equals(this.annotations, that.annotations) &&
                Objects.equals(this.fieldType, that.fieldType);
    }

    @Override
    public int hashCode() {
        // Uses four of the six slots compared by equals, so equal mappings still hash alike; two
        // wildcard mappings differing only in fieldType share a hash but are unequal.
        return Objects.hash(kind, valueSource, this.fieldSource, this.fieldDestination);
    }

    @Override
    public String toString() {
        // The switch covers every kind with no default branch, so a new MappingKind will not
        // compile until it gets a case here.
        return switch (kind) {
            case FIELD_TO_FIELD -> "field-to-field: " + fieldDestination + " = " + fieldSource;
            case VALUE_TO_FIELD -> "value-to-field: " + fieldDestination + " = " + valueSource;
            case FIELD_TO_FIELD_WITH_FALLBACK -> "field-to-field-with-fallback: " + fieldDestination + " = " +
                    fieldSource + " default " + valueSource;
            case VALUE_TO_FIELD_FALLBACK -> "value-to-field-fallback: " + fieldDestination + " default " + valueSource;
            case FIELD_TO_WILDCARD_FIELD ->
                    "field-to-wildcard-field: " + fieldDestination + " = " + fieldSource + " mergeWith " +
                            fieldDestination;
        };
    }
}
