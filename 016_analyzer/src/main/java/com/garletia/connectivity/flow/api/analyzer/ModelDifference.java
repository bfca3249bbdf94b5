package com.garletia.connectivity.flow.api.analyzer;

import static org.revapi.CompatibilityType.BINARY;
import static org.revapi.CompatibilityType.SEMANTIC;
import static org.revapi.CompatibilityType.SOURCE;
import static org.revapi.DifferenceSeverity.BREAKING;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.revapi.CompatibilityType;
import org.revapi.Difference;
import org.revapi.DifferenceSeverity;

/**
 * Enumerates the possible differences that can be found by the analyzer.
 */
public enum ModelDifference {

    /** Fail by changing the connector name. */
    CONNECTOR_NAME_CHANGED("connector.name.changed", BREAKING, BREAKING, BREAKING),

    /** Fail by removing an operation. */
    OPERATION_REMOVED("operation.removed", BREAKING, BREAKING, BREAKING),

    /** Fail by adding a required property to an input type. */
    INPUT_TYPE_REQUIRED_PROPERTY_ADDED("input.type.required.property.added", BREAKING, BREAKING, BREAKING),

    /** Difference in the order of a union property of an input type. */
    INPUT_TYPE_UNION_PROPERTY_SAME_ORDER("input.type.union.property.same.order", BREAKING, BREAKING, BREAKING);


    /**
     * Also used as the lookup key in the names and descriptions resource bundles.
     */
    private final String code;
    private final EnumMap<CompatibilityType, DifferenceSeverity> classification;
    /**
     * Empty for every current constant, since none of them passes extra arguments.
     */
    private final List<String> identifyingAttachments;

    /**
     * The severities are given in the order source, binary, semantic.
     */
    ModelDifference(final String code,
                    final DifferenceSeverity sourceSeverity,
                    final DifferenceSeverity binarySeverity,
                    final DifferenceSeverity semanticSeverity,
                    final String... identifyingAttachments) {
        this.code = code;
        this.classification = new EnumMap<>(CompatibilityType.class);
        this.classification.put(SOURCE,   sourceSeverity);
        this.classification.put(BINARY,   binarySeverity);
        this.classification.put(SEMANTIC, semanticSeverity);
        // List.of makes an unmodifiable list and throws if any attachment name is null.
        this.identifyingAttachments = List.of(identifyingAttachments);
    }

    /**
     * Gives back the corresponding revapi difference code.
     *
     * @return The different code associated with the enum constant.
     */
    public String code() {
        return code;
    }

    /**
     * Creates a revapi difference object.
     *
     * @param attachments The different attachments that describe the difference.
     * @param locale The locale to use when filling the message.
     *
     * @return The difference instance.
     */
    public Difference createDifference(Map<String, String> attachments, Locale locale) {

        // Both bundles are loaded on every call. Each code must be a key in both, or getString
        // throws MissingResourceException.
        final ResourceBundle names = ResourceBundle.getBundle("com.garletia.connectivity.flow.api.analyzer.checks.names", locale);
        final ResourceBundle descriptions = ResourceBundle.getBundle("com.garletia.connectivity.flow.api.analyzer.checks.descriptions", locale);

        var builder = Difference.builder()
                               .withCode(this.code)
                               .withName(names.getString(this.code))
                               .withDescription(descriptions.getString(this.code))
                               .addAttachments(attachments)
                               .withIdentifyingAttachments(identifyingAttachments);

        // EnumMap iterates in the declaration order of CompatibilityType, so the classifications
        // are always added in the same order.
        for (Map.Entry<CompatibilityType, DifferenceSeverity> e : this.classification.entrySet()) {
            builder.addClassification(e.getKey(), e.getValue());
        }

        return builder.build();
    }
}
