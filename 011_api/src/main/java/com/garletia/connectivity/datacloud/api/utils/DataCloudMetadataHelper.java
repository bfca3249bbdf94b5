/*
 * Reads DataWeave type metadata on object fields and turns it into connector-framework settings:
 * labels, help text, patterns, secure and masked flags, and above all the list of extract
 * attributes with their display order. getExtractAttributesWithOrder walks each object of a
 * connector model and simplifies its resolvedBy input type to an object type. It builds one
 * Attribute per field carrying extract-attribute metadata, keeping the first definition of each
 * name. For file-based connectors it also follows each object's dependsOn chain to group attribute
 * names by object type, then adds hidden objectName and objectType attributes. Unstructured
 * connectors also get a contentExtractFilter attribute.
 */
package com.garletia.connectivity.datacloud.api.utils;

import static com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataConstants.PASSWORD_FILE_SEMANTIC_TERM;
import static com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataConstants.PASSWORD_SEMANTIC_TERM;
import static com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataConstants.SECRET_TOKEN_SEMANTIC_TERM;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudMetadataKey;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.model.ExtractAttributesWithOrder;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.salesforce.dataconnectors.api.model.connection.Attribute;
import com.salesforce.dataconnectors.api.model.connection.ConnectorFrameworkFeature;
import com.salesforce.dataconnectors.api.model.connection.ConnectorOption;
import com.salesforce.dataconnectors.api.model.connection.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Helper class for extracting DataCloud metadata from Weave types.
 */
@Slf4j
public class DataCloudMetadataHelper {
    /**
     * Static-only helper; the constructor throws so the class cannot be instantiated, not even
     * from inside itself.
     */
    private DataCloudMetadataHelper() {
        throw new IllegalStateException();
    }

    /**
     * Display labels for the object-type radio options; an object type not listed here is shown
     * under its raw enum name through getOrDefault.
     */
    private static final Map<String, String> OBJECT_TYPE_LABELS = Map.of(
            "UNSTRUCTURED_DATA", "Unstructured",
            "USER", "User",
            "GROUP", "Group",
            "PERMISSION", "Permission",
            "ACTIVITY", "Activity");

    /**
     * Tries the exact name and then its lower-case form, and for each name checks the key type
     * before the value type, so the first hit wins. For "helpText" the order is key "helpText",
     * value "helpText", key "helptext", value "helptext". A name already in lower case is simply
     * looked up twice with the same result.
     */
    public static Optional<DWMetadataValue> getMetadataFromField(KeyValuePairType field,
                                                                 String metadataName) {
        final var metadataNames = List.of(metadataName, metadataName.toLowerCase(Locale.ROOT));
        for (String name : metadataNames) {
            Optional<DWMetadata> keyMetadata = field.getKey().getTypeMetadata(name);
            if (keyMetadata.isPresent()) {
                return Optional.of(keyMetadata.get().getValue());
            }
            Optional<DWMetadata> valueMetadata = field.getValue().getTypeMetadata(name);
            if (valueMetadata.isPresent()) {
                return Optional.of(valueMetadata.get().getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * Label precedence is label metadata, then the field's own label, then the key name; for a
     * field "host" with neither, the label is "host".
     */
    public static String getFieldLabel(KeyValuePairType field) {
        return getMetadataFromField(field, MetadataKey.LABEL.getKey())
                .map(metadata -> MetadataValueUtils.asString(metadata, MetadataKey.LABEL.getKey()))
                .orElse(field.getLabel().orElseGet(field::getKeyName));
    }

    /**
     * Null means the field has no help-text metadata on its key or value type. When present,
     * MetadataValueUtils turns the value into a string under the help-text key name.
     */
    public static @Nullable String getFieldHelpText(KeyValuePairType field) {
        return getMetadataFromField(field, MetadataKey.HELP_TEXT.getKey())
                .map(metadata -> MetadataValueUtils.asString(metadata, MetadataKey.HELP_TEXT.getKey()))
                .orElse(null);
    }

    /**
     * This getter and the two below follow the help-text lookup with DataCloud-specific keys; null
     * means the metadata is absent.
     */
    public static @Nullable String getFieldPattern(KeyValuePairType field) {
        return getMetadataFromField(field, DataCloudMetadataKey.PATTERN.getKey())
                .map(metadata -> MetadataValueUtils.asString(metadata, DataCloudMetadataKey.PATTERN.getKey()))
                .orElse(null);
    }

    public static @Nullable String getFieldPlaceholder(KeyValuePairType field) {
        return getMetadataFromField(field, DataCloudMetadataKey.PLACEHOLDER.getKey())
                .map(metadata -> MetadataValueUtils.asString(metadata, DataCloudMetadataKey.PLACEHOLDER.getKey()))
                .orElse(null);
    }

    public static @Nullable String getFieldAccessCheck(KeyValuePairType field) {
        return getMetadataFromField(field, DataCloudMetadataKey.ACCESS_CHECK.getKey())
                .map(metadata -> MetadataValueUtils.asString(metadata, DataCloudMetadataKey.ACCESS_CHECK.getKey()))
                .orElse(null);
    }

    /**
     * Only the presence of the secure metadata is checked, so any value, even false, marks the
     * field secure. Otherwise any one of the three credential semantic terms is enough.
     */
    public static boolean isFieldSecure(KeyValuePairType field) {
        return getMetadataFromField(field, DataCloudMetadataKey.SECURE.getKey()).isPresent()
                || hasSemanticTerm(field, PASSWORD_SEMANTIC_TERM)
                || hasSemanticTerm(field, PASSWORD_FILE_SEMANTIC_TERM)
                || hasSemanticTerm(field, SECRET_TOKEN_SEMANTIC_TERM);
    }

    public static boolean hasSemanticTerm(KeyValuePairType field, String semanticTerm) {
        // Check the DataCloud semantic terms first, then fall back to the generic semantic terms.
        return hasSemanticTermInMetadata(field, DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey(), semanticTerm)
                || hasSemanticTermInMetadata(field, MetadataKey.SEMANTIC_TERMS.getKey(), semanticTerm);
    }

    /**
     * Unlike getMetadataFromField, this reads only the value type and only the exact key. The
     * metadata must be an array: a missing key, a non-array value or non-literal elements all
     * count as no match. Matching ignores case, so "PASSWORD" matches the password term.
     */
    private static boolean hasSemanticTermInMetadata(KeyValuePairType field, String metadataKey, String semanticTerm) {
        return field.getValue().getTypeMetadata(metadataKey)
                .map(metadata -> {
                    DWMetadataValue metadataValue = metadata.getValue();
                    if (metadataValue instanceof ArrayMetadataValue) {
                        ArrayMetadataValue array = (ArrayMetadataValue) metadataValue;
                        return Arrays.stream(array.getElements())
                                .filter(LiteralMetadataValue.class::isInstance)
                                .map(e -> ((LiteralMetadataValue) e).getValue())
                                .anyMatch(val -> val.equalsIgnoreCase(semanticTerm));
                    }
                    return false;
                })
                .orElse(false);
    }

    /**
     * Password takes precedence over password file when a field lists both. Any other field
     * becomes TEXT, including one that carries only the secret-token term, even though that term
     * still makes it secure.
     */
    public static DataType dataTypeFromMetadataType(KeyValuePairType fieldType) {
        if (hasSemanticTerm(fieldType, PASSWORD_SEMANTIC_TERM)) {
            return DataType.PASSWORD;
        } else if (hasSemanticTerm(fieldType, PASSWORD_FILE_SEMANTIC_TERM)) {
            return DataType.PASSWORDFILE;
        } else {
            return DataType.TEXT;
        }
    }

    /**
     * The extract attributes of {@link #getExtractAttributesWithOrder(DataCloudConnectorModel)}, without the order map.
     */
    public static List<Attribute> getExtractAttributes(DataCloudConnectorModel connectorModel) {
        return getExtractAttributesWithOrder(connectorModel).attributes();
    }

    /**
     * Extracts the list of extract attributes and field ordering map from the
     * connector model.
     *
     * <p>
     * Reads {@code @dc::extractAttribute} metadata from the resolvedBy
     * input type of each object.
     */
    public static ExtractAttributesWithOrder getExtractAttributesWithOrder(DataCloudConnectorModel connectorModel) {
        // Keyed by attribute name and kept in insertion order, so the result list follows the
        // order in which objects and properties are met. putIfAbsent keeps the first object's
        // definition of a name shared by several objects.
        Map<String, Attribute> attributes = new LinkedHashMap<>();
        // Holds orders only for attributes that declare fieldOrder; attributes without one are
        // left out of the map rather than given the default.
        Map<String, Integer> orders = new LinkedHashMap<>();
        // Features are read once up front; a connector that is both file-based and unstructured
        // gets both sets of generated attributes.
        boolean isFileBased = connectorModel.getFeatures().contains(ConnectorFrameworkFeature.FILEBASED);
        boolean isUnstructured = connectorModel.getFeatures().contains(ConnectorFrameworkFeature.UNSTRUCTURED);
        // For file-based connectors: attribute names per object type, used to build the
        // options of the "objectType" custom radio attribute.
        Map<String, Set<String>> attributesByObjectType = new LinkedHashMap<>();

        // Objects are visited in the iteration order of the model's object map, which decides
        // which duplicate attribute definition survives.
        connectorModel.getObjects().values().forEach(object -> {
            ObjectType inputType = resolveInputObjectType(object);
            // A null input type is treated as an object with no extract attributes, but a
            // file-based object is still grouped below.
            if (inputType != null) {
                // Object-level extract attributes become connection attributes.
                Arrays.stream(inputType.getProperties()).forEach(property ->
                        DataCloudMetadataHelper.getMetadataFromField(property, DataCloudMetadataKey.DC_EXTRACT_ATTRIBUTE.getKey())
                                .ifPresent(metadata -> {
                                    String name = property.getKeyName();
                                    // The metadata must be a literal or an object; an object
                                    // without a label takes the field's label. Any other form
                                    // fails the literal cast.
                                    String label = getExtractAttributesLabel(property, metadata);
                                    // Required follows whether the key is optional. A later object
                                    // defining the same name, even with a different label or data
                                    // type, is dropped here.
                                    attributes.putIfAbsent(name, Attribute.builder()
                                            .label(label)
                                            .placeholder(getExtractAttributesPlaceholder(metadata))
                                            .tooltip(getExtractAttributesTooltip(metadata))
                                            .dataType(DataCloudMetadataHelper.dataTypeFromMetadataType(property))
                                            .required(!property.isOptionalKey())
                                            .hidden(MetadataUtils.isHidden(property))
                                            .masked(isMasked(property))
                                            .name(name)
                                            .pattern(DataCloudMetadataHelper.getFieldPattern(property))
                                            .build());
                                    // Track the field order for attributes that declare one.
                                    DataCloudMetadataHelper.getMetadataFromField(property, DataCloudMetadataKey.FIELD_ORDER.getKey())
                                            .ifPresent(orderMetadata ->
                                                    orders.putIfAbsent(name, parseFieldOrder(name, orderMetadata)));
                                }));
            }

            // For file-based connectors: collect the attribute names of each object, grouped by object type.
            if (isFileBased && object.getType() != null) {
                // Groups by the enum constant name, which matches the OBJECT_TYPE_LABELS keys and
                // the UNSTRUCTURED_DATA default used below.
                String objectTypeName = object.getType().name();
                // A fresh visited set per top-level object lets two objects share a dependency;
                // only a loop within one dependsOn chain throws. Names from the chain are merged
                // in: object A with selector "site" depending on B with "folder" yields {site,
                // folder}.
                Set<String> namesForObject = collectAttributeNamesForObject(object, new HashSet<>());
                // objectName always belongs to every object type.
                namesForObject.add("objectName");
                if (!namesForObject.isEmpty()) {
                    // Objects of the same type merge into one set; LinkedHashSet drops repeated
                    // names and keeps the order in which they were first seen.
                    attributesByObjectType.computeIfAbsent(objectTypeName, k -> new LinkedHashSet<>())
                            .addAll(namesForObject);
                }
            }
        });

        if (isFileBased) {
            // putIfAbsent leaves in place an objectName that a field already defined through its
            // own extract-attribute metadata.
            attributes.putIfAbsent("objectName", Attribute.builder()
                    .name("objectName")
                    .label("Access Control Object Name")
                    .type("custom")
                    .dataType(DataType.TEXT)
                    .required(true)
                    .hidden(true)
                    .editable(true)
                    .build());

            // One option per object type, listing the attribute names that belong to it.
            List<ConnectorOption> options = attributesByObjectType.entrySet().stream()
                    .map(e -> ConnectorOption.builder()
                            .value(e.getKey())
                            .label(OBJECT_TYPE_LABELS.getOrDefault(e.getKey(), e.getKey()))
                            .attributes(new ArrayList<>(e.getValue()))
                            .build())
                    .collect(Collectors.toList());

            // Only emit the "Object Type" radio when at least one object type was collected.
            if (!attributesByObjectType.isEmpty()) {
                // With objects of types USER and GROUP this radio gets two options labelled "User"
                // and "Group", each listing its own attribute names. The default stays
                // UNSTRUCTURED_DATA whichever types were collected.
                Attribute objectTypeAttribute = Attribute.builder()
                        .name("objectType")
                        .label("Object Type")
                        .type("custom")
                        .dataType(DataType.RADIO)
                        .defaultValue("UNSTRUCTURED_DATA")
                        .required(true)
                        .hidden(true)
                        .options(options)
                        .build();
                // A plain put, so this generated radio replaces any field-defined objectType. An
                // existing entry keeps its position in the LinkedHashMap; otherwise the radio goes
                // after all earlier entries.
                attributes.put("objectType", objectTypeAttribute);
            }
        }

        // Added after the file-based attributes, so in a connector with both features it comes
        // last unless a field already defined that name.
        if (isUnstructured) {
            attributes.putIfAbsent("contentExtractFilter", Attribute.builder()
                    .name("contentExtractFilter")
                    .label("Advanced Filter")
                    .type("custom")
                    .dataType(DataType.TEXT)
                    .editable(true)
                    .build());
        }

        // The attribute values are copied into a new list; the order map is passed on as built,
        // holding only names that declared fieldOrder.
        return new ExtractAttributesWithOrder(new ArrayList<>(attributes.values()), orders);
    }

    /**
     * The order falls back to 100 when no number can be read, and every result lies within 0..200.
     */
    private static final int DEFAULT_FIELD_ORDER = 100;
    private static final int MIN_FIELD_ORDER = 0;
    private static final int MAX_FIELD_ORDER = 200;

    /**
     * Parses a {@code @dc::fieldOrder} value, defaulting to {@code 100} when no number can be
     * read and clamping the result to {@code [0, 200]} with a warning if the annotation value is out
     * of range.
     */
    private static int parseFieldOrder(String propertyName, DWMetadataValue metadata) {
        // An unreadable order value falls back to the default instead of failing.
        int raw = Optional.ofNullable(extractFieldOrderInt(metadata)).orElse(DEFAULT_FIELD_ORDER);
        // For example, -5 becomes 0 and 350 becomes 200, each with a warning naming the property;
        // 150 passes through unchanged.
        if (raw < MIN_FIELD_ORDER) {
            log.warn("@FieldOrder on '{}' is below allowed range [{}, {}]; clamping to {}",
                    propertyName, MIN_FIELD_ORDER, MAX_FIELD_ORDER, MIN_FIELD_ORDER);
            return MIN_FIELD_ORDER;
        }
        if (raw > MAX_FIELD_ORDER) {
            log.warn("@FieldOrder on '{}' is above allowed range [{}, {}]; clamping to {}",
                    propertyName, MIN_FIELD_ORDER, MAX_FIELD_ORDER, MAX_FIELD_ORDER);
            return MAX_FIELD_ORDER;
        }
        return raw;
    }

    /**
     * Accepts a literal, or an object whose first "value" property is a literal. Any other shape,
     * or an object without such a property, yields null, which the caller turns into the default.
     */
    private static @Nullable Integer extractFieldOrderInt(DWMetadataValue metadata) {
        String literal;
        if (metadata instanceof LiteralMetadataValue) {
            literal = ((LiteralMetadataValue) metadata).getValue();
        } else if (metadata instanceof ObjectMetadataValue) {
            literal = Arrays.stream(((ObjectMetadataValue) metadata).getProperties())
                    .filter(prop -> "value".equals(prop.getKey()))
                    .findFirst()
                    .map(prop -> {
                        DWMetadataValue propertyValue = prop.getValue();
                        return propertyValue instanceof LiteralMetadataValue
                                ? ((LiteralMetadataValue) propertyValue).getValue()
                                : null;
                    })
                    .orElse(null);
        } else {
            return null;
        }
        if (literal == null) {
            return null;
        }
        try {
            // The text is trimmed first, so " 12 " reads as 12.
            return Integer.parseInt(literal.trim());
        } catch (NumberFormatException e) {
            // fall through; try parsing as double for tolerance
        }
        try {
            // The cast truncates toward zero, so "12.7" gives 12 and "-0.5" gives 0. Values beyond
            // int range saturate at Integer.MAX_VALUE or MIN_VALUE and are then clamped by the
            // caller, and "NaN" becomes 0.
            return (int) Double.parseDouble(literal.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Resolves the object's resolvedBy input type as an {@link ObjectType}, simplified
     * via {@link WeaveTypeSimplifier}.
     */
    private static @Nullable ObjectType resolveInputObjectType(DataCloudObjectModel object) {
        var dataType = object.getResolvedBy().getInputType().getDataType();
        return (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(dataType);
    }

    /**
     * Recursively collects attribute names from an object and its dependency chain.
     * Each extract attribute contributes its {@code selectorName} (or the property key name
     * when none is given), plus the key name when {@code includeKeyName} is set.
     * Detects circular dependencies and rejects them with a clear error.
     */
    private static Set<String> collectAttributeNamesForObject(DataCloudObjectModel object,
                                                               Set<DataCloudObjectModel> visited) {
        // A null object ends the chain and adds no names.
        if (object == null) return Set.of();
        // visited is shared down one chain only, so meeting an object again means the dependsOn
        // links loop; A→B→A throws when A comes round the second time.
        if (visited.contains(object)) {
            throw new IllegalStateException(
                    "Circular dependency detected in DataCloud objects at: " + object.getName());
        }
        visited.add(object);

        // The object's own names come first, then those of its dependencies.
        Set<String> names = new LinkedHashSet<>();
        ObjectType inputType = resolveInputObjectType(object);
        if (inputType != null && inputType.getProperties() != null) {
            Arrays.stream(inputType.getProperties()).forEach(property ->
                    DataCloudMetadataHelper.getMetadataFromField(property, DataCloudMetadataKey.DC_EXTRACT_ATTRIBUTE.getKey())
                            .ifPresent(metadata -> {
                                // Property "path" with {selectorName: "filePath"} adds "filePath";
                                // a literal-form metadata, or an object without selectorName, adds
                                // "path".
                                names.add(getExtractAttributesSelectorName(property.getKeyName(), metadata));
                                if (isIncludeKeyName(metadata)) {
                                    // Also keep the property key name alongside the selector name.
                                    names.add(property.getKeyName());
                                }
                            }));
        }

        DataCloudObjectModel dependency = object.getDependsOn();
        if (dependency != null) {
            // Recurses with the same visited set so that the loop check covers the whole chain.
            names.addAll(collectAttributeNamesForObject(dependency, visited));
        }

        return names;
    }

    private static String getExtractAttributesSelectorName(String propertyKeyName, DWMetadataValue metadataValue) {
        String selectorName = getExtractAttributesProperty(metadataValue, "selectorName");
        return null != selectorName ? selectorName : propertyKeyName;
    }

    /**
     * Returns the {@code label} of an object-form {@code @dc::extractAttribute{label, ...}} value
     * if present, else the field's label for an object without one, otherwise the literal value
     * of the metadata.
     */
    private static String getExtractAttributesLabel(KeyValuePairType property, DWMetadataValue metadataValue) {
        // Example: {label: "Site"} gives "Site"; {tooltip: "x"} gives the field's own label; the
        // literal "Site URL" gives "Site URL".
        if (metadataValue instanceof ObjectMetadataValue) {
            String label = getExtractAttributesProperty(metadataValue, "label");
            if (label != null) {
                return label;
            }
            return getFieldLabel(property);
        }
        // Otherwise the metadata is expected to be a literal label.
        return ((LiteralMetadataValue) metadataValue).getValue();
    }

    /**
     * Only an object-form value whose includeKeyName reads as true, ignoring case, counts; a
     * literal form never does.
     */
    private static boolean isIncludeKeyName(DWMetadataValue metadataValue) {
        String value = getExtractAttributesProperty(metadataValue, "includeKeyName");
        return null != value && Boolean.parseBoolean(value);
    }

    /**
     * Literal-form metadata has no named properties, so every lookup on it returns null. If a name
     * occurs twice, the first property with it wins.
     */
    private static @Nullable String getExtractAttributesProperty(DWMetadataValue metadataValue, String propertyName) {
        if (metadataValue instanceof ObjectMetadataValue) {
            ObjectMetadataValue objectMetadataValue = (ObjectMetadataValue) metadataValue;
            return Arrays.stream(objectMetadataValue.getProperties())
                    .filter(prop -> propertyName.equals(prop.getKey()))
                    .findFirst()
                    .map(prop -> ((LiteralMetadataValue) prop.getValue()).getValue())
                    .orElse(null);
        }
        return null;
    }

    /**
     * Both this getter and the tooltip getter return null for literal-form metadata or when the
     * object lacks that property.
     */
    private static @Nullable String getExtractAttributesPlaceholder(DWMetadataValue metadataValue) {
        return getExtractAttributesProperty(metadataValue, "placeholder");
    }

    private static @Nullable String getExtractAttributesTooltip(DWMetadataValue metadataValue) {
        return getExtractAttributesProperty(metadataValue, "tooltip");
    }

    /**
     * Presence of the masked metadata alone marks masking, and its value is not read. The extract
     * loop passes the whole field type here.
     */
    public static Boolean isMasked(DWType weaveType) {
        return MetadataUtils.getMetadata(weaveType, DataCloudMetadataKey.MASKED.getKey())
                .isPresent();
    }
}
