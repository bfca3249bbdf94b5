package com.garletia.connectivity.weave.analyzer;

import com.garletia.connectivity.analyzer.api.difference.ApiDifference;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.revapi.CompatibilityType;
import org.revapi.Difference;
import org.revapi.DifferenceSeverity;

/**
 * Enumeration of API differences between DataWeave modules.
 */
public enum DwApiDifference implements ApiDifference {

    /**
     * A module was removed
     */
    MODULE_REMOVED("module.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A module was added
     */
    MODULE_ADDED("module.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING
    ),

    /**
     * A module variable has been removed.
     */
    VARIABLE_REMOVED("variable.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A module variable has been added.
     */
    VARIABLE_ADDED("variable.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),

    /**
     * A named type has been removed.
     */
    TYPE_REMOVED("type.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A named type has been added.
     */
    TYPE_ADDED("type.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),

    /**
     * A named type has been changed.
     */
    TYPE_CHANGED("type.changed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),

    /**
     * A property has been removed from an object.
     */
    OBJECT_PROPERTY_REMOVED("object.property.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A required property has been added to an object.
     */
    OBJECT_PROPERTY_REQUIRED_ADDED("object.property.required.added",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * An optional property has been added to an object.
     */
    OBJECT_PROPERTY_OPTIONAL_ADDED("object.property.optional.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),
    /**
     * An optional property from an object now is required.
     */
    OBJECT_PROPERTY_NOW_REQUIRED("object.property.now.required",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A required property from an object now is a single value.
     */
    OBJECT_PROPERTY_NOW_SINGLE("object.property.now.single",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A <code>Object</code> now is closed.
     */
    OBJECT_NOW_CLOSED("object.now.closed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),

    /**
     * A function has been removed.
     */
    FUNCTION_REMOVED("function.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A function has been added.
     */
    FUNCTION_ADDED("function.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),
    /**
     * A function parameter has been removed.
     */
    PARAMETER_REMOVED("parameter.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A function parameter has been added.
     */
    PARAMETER_ADDED("parameter.added",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * An optional function parameter has been added.
     */
    PARAMETER_OPTIONAL_ADDED("parameter.optional.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),
    /**
     * An optional function parameter is now required.
     */
    PARAMETER_NOW_REQUIRED("parameter.now.required",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A function parameter changed its type.
     */
    PARAMETER_CHANGED("parameter.changed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),

    /**
     * A literal type has changed its value.
     */
    LITERAL_VALUE_CHANGED("literal.value.changed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A term has been added to an union type.
     */
    UNION_TERM_ADDED("union.term.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),
    /**
     * An enum value has been removed.
     */
    ENUM_VALUE_REMOVED("enum.value.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),

    /**
     * A custom annotation that can be used in multiple places has been added.
     */
    ANNOTATION_ADDED("annotation.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),
    /**
     * A custom annotation that could previously be used in multiple places has been removed.
     */
    ANNOTATION_REMOVED("annotation.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A custom annotation has been added.
     */
    ANNOTATION_USAGE_ADDED("annotation.usage.added",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * A custom annotation has been removed.
     */
    ANNOTATION_USAGE_REMOVED("annotation.usage.removed",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * An annotation has been removed from an annotation directive.
     */
    ANNOTATION_REMOVED_ANNOTATION("annotation.removed.annotation",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),

    /**
     * A optional term has been added to an intersection type.
     */
    INTERSECTION_OPTIONAL_TERM_ADDED("intersection.optional.term.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),
    /**
     * A new annotation target is added.
     */
    ANNOTATION_TARGET_ADDED("annotation.target.added",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING),
    /**
     * The visibility of an element has been reduced
     */
    VISIBILITY_REDUCED("visibility.reduced",
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING,
            DifferenceSeverity.BREAKING),
    /**
     * The visibility of an element has been increased
     */
    VISIBILITY_INCREASED("visibility.increased",
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING,
            DifferenceSeverity.NON_BREAKING);

    /**
     * Every constant uses the same severity for source, binary and semantic compatibility, so a
     * difference is either breaking in all three or in none. Note the pairs that differ:
     * PARAMETER_ADDED is breaking while PARAMETER_OPTIONAL_ADDED is not, and ANNOTATION_ADDED is
     * non-breaking while ANNOTATION_USAGE_ADDED is breaking.
     */
    private final String code;
    /**
     * EnumMap iterates in CompatibilityType declaration order, not insertion order.
     */
    private final EnumMap<CompatibilityType, DifferenceSeverity> classification;
    /**
     * Attachments that identify the element that changed somehow.
     */
    private final List<String> identifyingAttachments;

    /**
     * Sets the difference {@code code} as well as the default {@code classification} of this difference.
     *
     * @param code                    the name of the difference; useful for cataloging a difference
     * @param sourceSeverity          the source compatibility severity
     * @param binarySeverity          the binary compatibility severity
     * @param semanticSeverity        the semantic compatibility severity
     * @param identifyingAttachments  the attachments that define and identify this difference
     */
    DwApiDifference(String code, DifferenceSeverity sourceSeverity, DifferenceSeverity binarySeverity, DifferenceSeverity semanticSeverity, String... identifyingAttachments) {
        this.code = code;
        // Each constant gets its own map instance.
        this.classification = new EnumMap<>(CompatibilityType.class);
        this.classification.put(CompatibilityType.SOURCE, sourceSeverity);
        this.classification.put(CompatibilityType.BINARY, binarySeverity);
        // All three compatibility types are always filled, so lookups in classification never miss
        // a key.
        this.classification.put(CompatibilityType.SEMANTIC, semanticSeverity);
        // No constant passes attachments, so this list is empty for every constant. List.of makes
        // it immutable and rejects null elements.
        this.identifyingAttachments = List.of(identifyingAttachments);
    }

    /**
     * @return the unique ID of the difference code
     */
    @Override
    public String code() {
        return code;
    }

    /**
     * @return the attachments that identify a particular difference
     */
    @Override
    public List<String> identifyingAttachments() {
        // Immutable, so callers cannot change what identifies a difference.
        return identifyingAttachments;
    }

    /**
     * @return the default classification of this difference
     */
    @Override
    public Map<CompatibilityType, DifferenceSeverity> classification() {
        // This is the constant's own map, not a copy, and every difference created from this
        // constant shares it. Callers must not modify it.
        return classification;
    }

    /**
     * Creates a difference using resource bundles to get the internationalized name and description, populating it with
     * given attachments.
     *
     * @param attachments the non-null map of attachments (see {@link org.revapi.Difference #getAttachments()}
     * @param locale      the locale to internationalize the difference
     * @return the difference with attachments, name, description and default classification set
     * @see org.revapi.Difference#getAttachments()
     */
    @Override
    public Difference createDifference(Map<String, String> attachments, Locale locale) {
        // Base names of the bundles that hold the localized name and description for each
        // difference code.
        return createDifference(attachments, locale, "com.garletia.connectivity.weave.analyzer.checks.names",
                "com.garletia.connectivity.weave.analyzer.checks.descriptions"
        );
    }

    /**
     * Creates a difference using provided resource bundles to get the internationalized name and description,
     * populating it with given attachments.
     *
     * @param attachments               the non-null map of attachments (see {@link org.revapi.Difference #getAttachments()}
     * @param locale                    the locale to internationalize the difference
     * @param namesResourceBundle       the resource bundle for the names
     * @param descriptionsResourceBundle the resource bundle for the descriptions
     * @return the difference with attachments, name, description and default classification set
     * @see org.revapi.Difference#getAttachments()
     */
    @Override
    public Difference createDifference(Map<String, String> attachments, Locale locale, String namesResourceBundle, String descriptionsResourceBundle) {
        // Delegates to the shared helper on ApiDifference, passing this constant for its code and
        // classification.
        return ApiDifference.createDifference(this, attachments, locale, namesResourceBundle, descriptionsResourceBundle);
    }
}
