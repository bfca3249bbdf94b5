/*
 * Converts a DataWeave type tree that describes one object into a flat list of connector Field
 * descriptors, and into lists of the names marked as incremental sync keys or primary keys. Each
 * public entry point runs a fresh ObjectFieldTypeVisitor from the root key/value pair and returns
 * one of the collections it fills. The visitor walks nested objects, arrays, unions and references
 * by creating child visitors that share its collections, extend the name prefix and pass
 * nullability down, and each leaf ends in addField. Unions are first flattened by a separate
 * visitor, capped by a nesting limit. Data types come from format annotations, two feature gates
 * read through ExecutionContext and a class-to-type table, and date formats can be overridden by
 * the config's "dateFormats" map.
 */
package com.garletia.connectivity.datacloud.internal.types;

import com.garletia.connectivity.datacloud.api.model.DataCloudMetadataKey;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.utils.FeatureGates;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.salesforce.dataconnectors.api.model.metadata.Field;
import com.salesforce.dataconnectors.api.model.metadata.FieldDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.api.tooling.ts.DateTimeType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.LocalDateTimeType;
import org.mule.weave.v2.api.tooling.ts.LocalDateType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

@Slf4j
public class FieldTypeTransformer {

  private FieldTypeTransformer() {}

  /**
   * Runs one traversal that fills every collection, then returns just one of them. If both flags
   * are true, the incremental list wins. The Field result comes from fieldMap, so a name produced
   * twice keeps only its last Field, and the order is HashMap iteration order, not declaration
   * order.
   */
  private static List<?> getFields(KeyValuePairType objectFieldType,
                                   boolean returnIncrementalFields, boolean returnPrimaryKeyFields,
                                   Map<String, Object> config) {
    List<Field> flattenedFields = new ArrayList<>();
    Map<String, Field> fieldMap = new HashMap<>();
    List<String> incrementalFields = new ArrayList<>();
    List<String> primaryKeyFields = new ArrayList<>();
    // The root visitor starts with the root key name as prefix and nullable false. For example,
    // root key "Account" with property "Id" yields "Account.Id", or "Account_Id" when the
    // underscore gate is on.
    objectFieldType.getValue()
        .accept(new ObjectFieldTypeVisitor(flattenedFields, fieldMap, incrementalFields, primaryKeyFields,
                                           objectFieldType.getKeyName(),
                                           false, config));
    if (returnIncrementalFields) {
      return incrementalFields;
    }
    if (returnPrimaryKeyFields) {
      return primaryKeyFields;
    }
    // Copies the map values into a new list, so the caller gets a list rather than the map's
    // values view.
    return new ArrayList<>(fieldMap.values());
  }

  public static List<Field> transform(KeyValuePairType objectFieldType, Map<String, Object> config) {
    // The cast holds because, with both flags false, getFields returns the list built from
    // fieldMap values.
    return (List<Field>) getFields(objectFieldType, false, false, config);
  }

  public static List<String> fetchIncrementalFields(KeyValuePairType objectFieldType, Map<String, Object> config) {
    // With the incremental flag set, getFields returns the list of names whose types carry the
    // incrementalSyncKey semantic term.
    return (List<String>) getFields(objectFieldType, true, false, config);
  }

  public static List<String> fetchPrimaryKeyFields(KeyValuePairType objectFieldType, Map<String, Object> config) {
    // Returns names whose type, or some member of whose union, carries the primaryKey term; a name
    // produced twice is listed twice.
    return (List<String>) getFields(objectFieldType, false, true, config);
  }

  /**
   * Each instance holds the path name so far and the nullability inherited from its container, and
   * writes into collections shared with its parent. So however deep the recursion goes, every
   * field lands in the same results.
   */
  private static class ObjectFieldTypeVisitor implements DWTypeVisitor {

    /**
     * DATE_TIME and DATE are the format annotation values matched on string types; the two
     * *_FORMAT constants are the default patterns used when config gives none.
     */
    private static final String DATE_TIME = "date-time";
    private static final String DATE = "date";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SZ";

    /**
     * Offered as availableFormats for "date-time" strings when config has no override;
     * DATETIME_FORMAT, the chosen default, is also one of the entries.
     */
    private static final List<String> DEFAULT_DATETIME_FORMATS =
        List.of("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.S", DATETIME_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SS",
                "yyyy-MM-dd'T'HH:mm:ss.SS zzz", "yyyy-MM-dd'T'HH:mm:ss.SS ZZZZZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss.SSSS", "yyyy-MM-dd'T'HH:mm:ss.SSSSS");

    private final List<Field> flattenedFields;
    private final Map<String, Field> fieldMap;
    private final List<String> incrementalFields;
    private final List<String> primaryKeyFields;
    private final String prefix;
    /**
     * Inherited from the container. Once an enclosing object or union is nullable, every field
     * built beneath it through visitObjectType is nullable too.
     */
    private final Boolean isNullable;
    private final Map<String, Object> config;

    /**
     * The three format-related values copied onto a Field; any of them may be null.
     */
    private record FormatInfo(@Nullable String format,
                              @Nullable List<String> availableFormats,
                              @Nullable String nativeDataType) {}

    /**
     * Any property not set through the builder defaults to false or null, so a visitor that skips
     * semanticFlags leaves all six flags false.
     */
    @Builder
    private static class FieldProperties {
      private final String name;
      private final boolean isNullable;
      private final FieldDataType dataType;
      private final @Nullable String format;
      private final @Nullable List<String> availableFormats;
      private final @Nullable String nativeDataType;
      private final boolean isIncrementalSyncKey;
      private final boolean isPrimaryKey;
      private final boolean isContentType;
      private final boolean isContentLastModifiedTime;
      private final boolean isContentSize;
      private final boolean isContentFilename;

      public static class FieldPropertiesBuilder {

        /**
         * Copies all three FormatInfo values in one call, so a null in FormatInfo also clears the
         * builder value.
         */
        public FieldPropertiesBuilder formatInfo(FormatInfo formatInfo) {
          return this.format(formatInfo.format())
              .availableFormats(formatInfo.availableFormats())
              .nativeDataType(formatInfo.nativeDataType());
        }

        /**
         * Evaluates all six semantic checks on the type passed in. Callers pass the field's own
         * type or the enclosing union, so terms placed on that type decide the flags.
         */
        public FieldPropertiesBuilder semanticFlags(DWType dwType) {
          return this.isIncrementalSyncKey(ObjectFieldTypeVisitor.isIncrementalSyncKey(dwType))
              .isPrimaryKey(ObjectFieldTypeVisitor.isPrimaryKey(dwType))
              .isContentType(ObjectFieldTypeVisitor.isContentType(dwType))
              .isContentLastModifiedTime(ObjectFieldTypeVisitor.isContentLastModifiedTime(dwType))
              .isContentSize(ObjectFieldTypeVisitor.isContentSize(dwType))
              .isContentFilename(ObjectFieldTypeVisitor.isContentFilename(dwType));
        }
      }

    }

    /**
     * Used by determineFieldType through isInstance, so a subclass of a key maps like the key.
     * Objects, unions and null map to UNSUPPORTED, which tells visitObjectType to descend instead
     * of adding a leaf.
     */
    private static final Map<Class<?>, FieldDataType> BASE_TRANSLATIONS = Map.ofEntries(
                                                                                        Map.entry(BooleanType.class,
                                                                                                  FieldDataType.BOOLEAN),
                                                                                        Map.entry(NumberType.class,
                                                                                                  FieldDataType.NUMBER),
                                                                                        Map.entry(StringType.class,
                                                                                                  FieldDataType.TEXT),
                                                                                        Map.entry(DateTimeType.class,
                                                                                                  FieldDataType.DATE),
                                                                                        Map.entry(LocalDateTimeType.class,
                                                                                                  FieldDataType.DATE),
                                                                                        Map.entry(LocalDateType.class,
                                                                                                  FieldDataType.DATE_ONLY),
                                                                                        Map.entry(NullType.class,
                                                                                                  FieldDataType.UNSUPPORTED),
                                                                                        Map.entry(ObjectType.class,
                                                                                                  FieldDataType.UNSUPPORTED),
                                                                                        Map.entry(UnionType.class,
                                                                                                  FieldDataType.UNSUPPORTED));

    public ObjectFieldTypeVisitor(List<Field> flattenedFields, Map<String, Field> fieldMap,
                                  List<String> incrementalFields, List<String> primaryKeyFields, String prefix,
                                  boolean isNullable, Map<String, Object> config) {
      this.flattenedFields = flattenedFields;
      this.fieldMap = fieldMap;
      this.incrementalFields = incrementalFields;
      this.primaryKeyFields = primaryKeyFields;
      this.prefix = prefix;
      this.isNullable = isNullable;
      this.config = config;
    }

    /**
     * The caller must first check isDateFormatPresentInConfig. The configured string becomes the
     * format, and availableFormats is left null.
     */
    private FormatInfo getFormatInfoForDates(Map<String, Object> config, String nativeDataType, String format) {
      return new FormatInfo((String) ((Map<String, Object>) config.get("dateFormats")).get(format), null, nativeDataType);
    }

    /**
     * False for a null config, a missing "dateFormats" key or no entry for this annotation, and
     * then the built-in defaults apply.
     */
    private static boolean isDateFormatPresentInConfig(Map<String, Object> config, String format) {
      return config != null && config.containsKey("dateFormats")
          && ((Map<String, Object>) config.get("dateFormats")).get(format) != null;
    }

    /**
     * Strings get native type "String" and a date format chosen by annotation; numbers get native
     * type "Number", their annotation format and a fixed list of number formats; booleans get
     * "Boolean"; any other type gets all nulls. Example: a string annotated "date" with no config
     * entry gives format yyyy-MM-dd and availableFormats [yyyy-MM-dd].
     */
    private FormatInfo extractFormatInfo(DWType metadataType) {
      if (metadataType instanceof StringType stringType) {
        Optional<String> formatAnnotation = MetadataUtils.getFormat(stringType);
        String nativeDataType = "String";

        if (formatAnnotation.isPresent()) {
          String formatValue = formatAnnotation.get();
          FormatInfo formatInfo = null;
          switch (formatValue) {
            case DATE_TIME -> {
              if (isDateFormatPresentInConfig(config, DATE_TIME)) {
                formatInfo = getFormatInfoForDates(config, nativeDataType, DATE_TIME);
              } else {
                formatInfo = new FormatInfo(DATETIME_FORMAT, DEFAULT_DATETIME_FORMATS, nativeDataType);
              }
            }
            case DATE -> {
              if (isDateFormatPresentInConfig(config, DATE)) {
                formatInfo = getFormatInfoForDates(config, nativeDataType, DATE);
              } else {
                formatInfo = new FormatInfo(DATE_FORMAT, List.of(DATE_FORMAT), nativeDataType);
              }
            }
            // Any other annotation value keeps only the native type; the annotation text is not
            // copied as the format.
            default -> {
              formatInfo = new FormatInfo(null, null, nativeDataType);
            }
          }
          return formatInfo;
        } else {
          return new FormatInfo(null, null, nativeDataType);
        }
      } else if (metadataType instanceof NumberType numberType) {
        // Without an annotation the format is null, but the list of allowed number formats is
        // still supplied.
        String format = MetadataUtils.getFormat(numberType).orElse(null);
        return new FormatInfo(format, List.of("int32", "int64", "integer", "float", "double"), "Number");
      } else if (metadataType instanceof BooleanType) {
        return new FormatInfo(null, null, "Boolean");
      }

      return new FormatInfo(null, null, null);
    }

    /**
     * Expects the DC_SEMANTIC_TERMS metadata to be an array of literals and matches the exact
     * string. Unlike the checks below, it does not look into union members, so a union counts only
     * if the union itself carries the term.
     */
    private static boolean isIncrementalSyncKey(DWType dwType) {
      if (dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).isPresent()) {
        return Arrays.stream(((ArrayMetadataValue) dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).get()
            .getValue())
            .getElements())
            .anyMatch(e -> ((LiteralMetadataValue) e).getValue().equals("incrementalSyncKey"));
      }
      return false;
    }

    /**
     * Terms placed directly on the type decide. Only when the type has no terms are union members
     * checked, recursively, and then any marked member makes the whole union a primary key.
     */
    private static boolean isPrimaryKey(DWType dwType) {
      if (dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).isPresent()) {
        return Arrays.stream(((ArrayMetadataValue) dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).get()
            .getValue())
            .getElements())
            .anyMatch(e -> ((LiteralMetadataValue) e).getValue().equals("primaryKey"));
      }
      if (dwType instanceof UnionType unionType) {
        return Arrays.stream(unionType.unionOf()).anyMatch(ObjectFieldTypeVisitor::isPrimaryKey);
      }
      return false;
    }

    /**
     * Same pattern as isPrimaryKey, matching the "mimeType" term.
     */
    private static boolean isContentType(DWType dwType) {
      if (dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).isPresent()) {
        return Arrays.stream(((ArrayMetadataValue) dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).get()
            .getValue())
            .getElements())
            .anyMatch(e -> ((LiteralMetadataValue) e).getValue().equals("mimeType"));
      }
      if (dwType instanceof UnionType unionType) {
        return Arrays.stream(unionType.unionOf()).anyMatch(ObjectFieldTypeVisitor::isContentType);
      }
      return false;
    }

    /**
     * Same pattern as isPrimaryKey, matching the "lastModifiedTime" term.
     */
    private static boolean isContentLastModifiedTime(DWType dwType) {
      if (dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).isPresent()) {
        return Arrays.stream(((ArrayMetadataValue) dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).get()
            .getValue())
            .getElements())
            .anyMatch(e -> ((LiteralMetadataValue) e).getValue().equals("lastModifiedTime"));
      }
      if (dwType instanceof UnionType unionType) {
        return Arrays.stream(unionType.unionOf()).anyMatch(ObjectFieldTypeVisitor::isContentLastModifiedTime);
      }
      return false;
    }

    /**
     * Same pattern as isPrimaryKey, matching the "size" term.
     */
    private static boolean isContentSize(DWType dwType) {
      if (dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).isPresent()) {
        return Arrays.stream(((ArrayMetadataValue) dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).get()
            .getValue())
            .getElements())
            .anyMatch(e -> ((LiteralMetadataValue) e).getValue().equals("size"));
      }
      if (dwType instanceof UnionType unionType) {
        return Arrays.stream(unionType.unionOf()).anyMatch(ObjectFieldTypeVisitor::isContentSize);
      }
      return false;
    }

    /**
     * Same pattern as isPrimaryKey, matching the "filename" term.
     */
    private static boolean isContentFilename(DWType dwType) {
      if (dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).isPresent()) {
        return Arrays.stream(((ArrayMetadataValue) dwType.getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey()).get()
            .getValue())
            .getElements())
            .anyMatch(e -> ((LiteralMetadataValue) e).getValue().equals("filename"));
      }
      if (dwType instanceof UnionType unionType) {
        return Arrays.stream(unionType.unionOf()).anyMatch(ObjectFieldTypeVisitor::isContentFilename);
      }
      return false;
    }

    @Override
    public void visitObjectType(ObjectType objectType) {
      // An object with no properties still produces one UNSUPPORTED field under the current
      // prefix, so it is not silently dropped.
      if (objectType.getProperties().length == 0) {
        addField(FieldProperties.builder()
            .name(this.prefix)
            .dataType(FieldDataType.UNSUPPORTED)
            .isNullable(this.isNullable)
            .semanticFlags(objectType)
            .build());
      }

      for (KeyValuePairType field : objectType.getProperties()) {
        // The gate is read once per property. For example, prefix "Account" and key "Name" give
        // "Account.Name", or "Account_Name" when the gate is on.
        String separator = ExecutionContext.getGateValue(FeatureGates.FLATTEN_WITH_UNDERSCORES_ENABLED) ? "_" : ".";
        String fullFieldName = this.prefix + separator + field.getKeyName();
        DWType fieldType = field.getValue();
        // Nullability only accumulates: a property is nullable if its container is, or if its own
        // type is null or a union that includes null.
        boolean nullable = this.isNullable || isNullable(fieldType);
        FieldDataType dataType = determineFieldType(fieldType);
        // Supported types become leaves at once. Objects, unions, null, references and arrays with
        // the text gate off map to UNSUPPORTED and are visited by a child with the full name. For
        // example, property "Address" holding {City: String} becomes "Account.Address.City".
        if (dataType != FieldDataType.UNSUPPORTED) {
          addField(FieldProperties.builder()
              .name(fullFieldName)
              .dataType(dataType)
              .isNullable(nullable)
              .semanticFlags(field.getValue())
              .build());
        } else {
          fieldType.accept(new ObjectFieldTypeVisitor(flattenedFields, fieldMap, incrementalFields, primaryKeyFields,
                                                      fullFieldName, nullable, this.config));
        }
      }
    }

    @Override
    public void visitArrayType(ArrayType arrayType) {
      // Arrays add no index or suffix to the name. Nullability comes only from the element type,
      // not from the inherited flag.
      DWType elementType = arrayType.arrayOf();

      String fieldName = this.prefix;
      boolean nullable = isNullable(elementType);
      FieldDataType dataType = determineFieldType(arrayType);

      // With the array-as-text gate on, the whole array becomes one TEXT field. Otherwise the
      // element type is visited under the same name, so an array of objects flattens exactly like
      // a single object.
      if (dataType != FieldDataType.UNSUPPORTED) {
        addField(FieldProperties.builder()
            .name(fieldName)
            .dataType(dataType)
            .isNullable(nullable)
            .semanticFlags(arrayType)
            .build());
      } else {
        elementType.accept(new ObjectFieldTypeVisitor(flattenedFields, fieldMap, incrementalFields, primaryKeyFields,
                                                      fieldName, nullable, config));
      }
    }

    @Override
    public void visitNullType(NullType nullType) {
      // A bare null type still yields a field, always nullable, so the name is kept even though no
      // data type is known.
      addField(FieldProperties.builder()
          .name(this.prefix)
          .dataType(FieldDataType.UNSUPPORTED)
          .isNullable(true)
          .semanticFlags(nullType)
          .build());
    }

    @Override
    public void visitBooleanType(BooleanType booleanType) {
      // Boolean fields get native type "Boolean" and no format.
      FormatInfo formatInfo = extractFormatInfo(booleanType);
      addField(FieldProperties.builder()
          .name(this.prefix)
          .dataType(FieldDataType.BOOLEAN)
          .formatInfo(formatInfo)
          .semanticFlags(booleanType)
          .build());
    }

    @Override
    public void visitUnionType(UnionType unionType) {
      // Collects the primitive members (arrays included), the object members and whether null
      // appears, across nested unions. Example traces: String | Null gives one primitive and
      // nullable true, so a nullable TEXT field; String | Number gives two classes, so
      // UNSUPPORTED; Object | Null gives one complex member, which is visited in place with
      // nullable true.
      ObjectFieldUnionTypeVisitor unionTypeVisitor = new ObjectFieldUnionTypeVisitor();
      unionType.accept(unionTypeVisitor);
      Set<DWType> flattenedUnionTypes = unionTypeVisitor.getFlattenedUnionTypes();
      Set<DWType> complexUnionTypes = unionTypeVisitor.getComplexUnionTypes();
      boolean nullable = unionTypeVisitor.typeIsNullable();
      String unionFieldName = this.prefix;

      // A union of only nulls, or one cut off by the nesting limit, ends up here as a single
      // UNSUPPORTED field.
      if (flattenedUnionTypes.isEmpty() && complexUnionTypes.isEmpty()) {
        addField(FieldProperties.builder()
            .name(unionFieldName)
            .dataType(FieldDataType.UNSUPPORTED)
            .isNullable(nullable)
            .semanticFlags(unionType)
            .build());
      } else if ((flattenedUnionTypes.size() + complexUnionTypes.size()) > 1) {
        // Object members together with primitives never reach this branch's first case, because
        // uniformity only looks at primitives; the else below then marks the union UNSUPPORTED.
        if (flattenedUnionTypes.size() > 1 && hasUniformDWType(flattenedUnionTypes)) {
          // Several primitive types of the same kind: use the first non-null one
          Optional<DWType> firstNonNullType = flattenedUnionTypes.stream()
              .filter(t -> !(t instanceof NullType))
              .findFirst();

          // When several members share one class, which one is used depends on HashSet iteration
          // order, so differing format annotations among them are resolved arbitrarily.
          firstNonNullType.ifPresentOrElse(nonNullType -> {
            FieldDataType nonNullDataType = determineFieldType(nonNullType);
            FormatInfo nonNullFormatInfo = extractFormatInfo(nonNullType);

            addField(FieldProperties.builder()
                .name(unionFieldName)
                .dataType(nonNullDataType)
                .isNullable(nullable)
                .formatInfo(nonNullFormatInfo)
                .semanticFlags(unionType)
                .build());
          },
                                           () -> {
                                             addField(FieldProperties.builder()
                                                 .name(unionFieldName)
                                                 .dataType(FieldDataType.UNSUPPORTED)
                                                 .isNullable(nullable)
                                                 .semanticFlags(unionType)
                                                 .build());
                                           });
        } else {
          addField(FieldProperties.builder()
              .name(unionFieldName)
              .dataType(FieldDataType.UNSUPPORTED)
              .isNullable(nullable)
              .semanticFlags(unionType)
              .build());
        }
      } else {
        // Exactly one member remains here, either a lone object or a lone primitive.
        if (complexUnionTypes.size() == 1) {
          // Only one complex type and no primitive types
          DWType type = complexUnionTypes.iterator().next();
          // A lone object is visited under the same prefix, not a new name segment, with the
          // union's null flag as its nullability.
          type.accept(new ObjectFieldTypeVisitor(flattenedFields, fieldMap, incrementalFields, primaryKeyFields,
                                                 this.prefix, nullable, this.config));
        } else {
          // No complex types, only one primitive type
          DWType metadataType = flattenedUnionTypes.iterator().next();
          FieldDataType dataType = determineFieldType(metadataType);
          FormatInfo formatInfo = extractFormatInfo(metadataType);
          addField(FieldProperties.builder()
              .name(unionFieldName)
              .dataType(dataType)
              .isNullable(nullable)
              .formatInfo(formatInfo)
              .semanticFlags(unionType)
              .build());
        }
      }
    }

    /**
     * Compares only Java classes: all non-null members must share one class. An empty set gives
     * false.
     */
    private boolean hasUniformDWType(Set<DWType> unionTypes) {
      List<DWType> nonNullTypes = unionTypes.stream()
          .filter(type -> !(type instanceof NullType))
          .toList();
      if (nonNullTypes.isEmpty()) {
        return false;
      }
      return nonNullTypes.stream()
          .map(Object::getClass)
          .distinct()
          .count() == 1;
    }

    @Override
    public void visitNumberType(NumberType numberType) {
      FormatInfo formatInfo = extractFormatInfo(numberType);
      // Evaluates four of the six flags individually; content type and filename stay at their
      // false defaults.
      addField(FieldProperties.builder()
          .name(this.prefix)
          .dataType(FieldDataType.NUMBER)
          .formatInfo(formatInfo)
          .isIncrementalSyncKey(isIncrementalSyncKey(numberType))
          .isPrimaryKey(isPrimaryKey(numberType))
          .isContentLastModifiedTime(isContentLastModifiedTime(numberType))
          .isContentSize(isContentSize(numberType))
          .build());
    }

    @Override
    public void visitStringType(StringType stringType) {
      // A string's data type follows its annotation: "date-time" gives DATE, "date" gives
      // DATE_ONLY, anything else TEXT. extractFormatInfo supplies the matching pattern.
      FieldDataType dataType = determineFieldType(stringType);
      FormatInfo formatInfo = extractFormatInfo(stringType);
      addField(FieldProperties.builder()
          .name(this.prefix)
          .dataType(dataType)
          .formatInfo(formatInfo)
          .semanticFlags(stringType)
          .build());
    }

    @Override
    public void visitDateTimeType(DateTimeType dateTimeType) {
      // Native date-time types map to DATE with no format, available formats or native type; only
      // three semantic flags are checked.
      addField(FieldProperties.builder()
          .name(this.prefix)
          .dataType(FieldDataType.DATE)
          .isIncrementalSyncKey(isIncrementalSyncKey(dateTimeType))
          .isPrimaryKey(isPrimaryKey(dateTimeType))
          .isContentLastModifiedTime(isContentLastModifiedTime(dateTimeType))
          .build());
    }

    @Override
    public void visitLocalDateType(LocalDateType dateType) {
      // Same as visitDateTimeType but mapped to DATE_ONLY.
      addField(FieldProperties.builder()
          .name(this.prefix)
          .dataType(FieldDataType.DATE_ONLY)
          .isIncrementalSyncKey(isIncrementalSyncKey(dateType))
          .isPrimaryKey(isPrimaryKey(dateType))
          .isContentLastModifiedTime(isContentLastModifiedTime(dateType))
          .build());
    }

    @Override
    public void visitLocalDateTimeType(LocalDateTimeType localDateTimeType) {
      // A local date-time maps to DATE, just like a zoned one.
      addField(FieldProperties.builder()
          .name(this.prefix)
          .dataType(FieldDataType.DATE)
          .isIncrementalSyncKey(isIncrementalSyncKey(localDateTimeType))
          .isPrimaryKey(isPrimaryKey(localDateTimeType))
          .isContentLastModifiedTime(isContentLastModifiedTime(localDateTimeType))
          .build());
    }

    @Override
    public void visitSimpleReferenceType(SimpleReferenceType simpleReferenceType) {
      // A named reference is resolved and visited in place, with the same prefix and inherited
      // nullability, so it flattens as if written inline.
      WeaveTypeSimplifier.simplifyWeaveType(simpleReferenceType)
          .accept(new ObjectFieldTypeVisitor(flattenedFields, fieldMap, incrementalFields, primaryKeyFields, this.prefix,
                                             this.isNullable, this.config));
    }

    private void addField(FieldProperties properties) {
      // The name lists are appended on every call, so a name produced twice appears twice there
      // even though fieldMap keeps one Field.
      if (properties.isIncrementalSyncKey) {
        this.incrementalFields.add(properties.name);
      }

      if (properties.isPrimaryKey) {
        this.primaryKeyFields.add(properties.name);
      }

      Field.FieldBuilder fieldBuilder = Field.builder()
          .name(properties.name)
          .isNullable(properties.isNullable)
          .mappedDataType(properties.dataType)
          .format(properties.format)
          .availableFormats(properties.availableFormats)
          .nativeDataType(properties.nativeDataType)
          .isContentType(properties.isContentType)
          .isContentSize(properties.isContentSize)
          .isContentLastModifiedTime(properties.isContentLastModifiedTime)
          .isContentFilename(properties.isContentFilename);

      // Keyed by full name, so a later field with the same name replaces the earlier one.
      this.fieldMap.put(properties.name, fieldBuilder.build());
    }


    /**
     * Precedence is annotated string first, then array, then the class table. An unannotated
     * string reaches the table and becomes TEXT, and any unlisted type, such as a reference,
     * becomes UNSUPPORTED.
     */
    private FieldDataType determineFieldType(DWType metadataType) {
      if (metadataType instanceof StringType stringType) {
        Optional<String> formatAnnotation = MetadataUtils.getFormat(stringType);
        if (formatAnnotation.isPresent()) {
          String formatValue = formatAnnotation.get();
          return switch (formatValue) {
            case DATE_TIME -> FieldDataType.DATE;
            case DATE -> FieldDataType.DATE_ONLY;
            default -> FieldDataType.TEXT;
          };
        }
      }

      if (metadataType instanceof ArrayType) {
        return ExecutionContext.getGateValue(FeatureGates.PROCESS_ARRAY_AS_TEXT_ENABLED) ? FieldDataType.TEXT
            : FieldDataType.UNSUPPORTED;
      }

      return BASE_TRANSLATIONS.entrySet()
          .stream()
          .filter(entry -> entry.getKey().isInstance(metadataType))
          .map(Map.Entry::getValue)
          .findFirst()
          .orElse(FieldDataType.UNSUPPORTED);
    }

    /**
     * Checks only direct union members, so a null nested inside an inner union or behind a
     * reference is not seen here.
     */
    private boolean isNullable(DWType metadataType) {
      if (metadataType instanceof UnionType unionType) {
        for (DWType type : unionType.unionOf()) {
          if (type instanceof NullType) {
            return true;
          }
        }
      }
      return metadataType instanceof NullType;
    }

    /**
     * Used once per union. It gathers the members of the union and of any unions nested in it into
     * sets, and keeps arrays with the primitives.
     */
    private static class ObjectFieldUnionTypeVisitor implements DWTypeVisitor {

      private static final int DEFAULT_MAX_NESTED_UNION_LEVEL = 100;
      /**
       * Read once when the class is initialised. A non-integer property value makes
       * Integer.parseInt throw at that point.
       */
      private static final int MAX_NESTED_UNION_LEVEL =
          Integer.parseInt(
                           System.getProperty("max.introspection.level.number",
                                              String.valueOf(DEFAULT_MAX_NESTED_UNION_LEVEL)));

      /**
       * Current union nesting depth, raised and lowered around each nested union.
       */
      private int unionLevel = 0;

      private boolean isNullable = false;

      private final Set<DWType> unionTypes = new HashSet<>();

      private final Set<DWType> complexUnionTypes = new HashSet<>();

      public ObjectFieldUnionTypeVisitor() {}

      @Override
      public void visitSimpleReferenceType(SimpleReferenceType simpleReferenceType) {
        // References are simplified before visiting, so a union that refers to itself through a
        // named type nests one level deeper each pass, and the depth cap is what stops it.
        WeaveTypeSimplifier.simplifyWeaveType(simpleReferenceType).accept(this);
      }

      @Override
      public void visitUnionType(UnionType unionType) {
        // At the limit, the members of this union are not collected at all, so they contribute
        // nothing to the result.
        if (unionLevel == MAX_NESTED_UNION_LEVEL) {
          // We visited an union type at the max level. So it's very probable we are dealing
          // with a recursive type. Cut the recursive fields and print a warn.
          log.warn(
                   "Reached max nested level of union types ({}), inference of field type was cut off.{}"
                       + "Set 'max.introspection.level.number' property to extend it.",
                   MAX_NESTED_UNION_LEVEL, System.lineSeparator());
          return;
        }
        // Siblings in one union see the same depth, because the counter is restored after the
        // loop.
        unionLevel++;
        DWType[] types = unionType.unionOf();
        for (DWType type : types) {
          type.accept(this);
        }
        unionLevel--;
      }

      @Override
      public void visitArrayType(ArrayType arrayType) {
        // Arrays are counted with the primitives, so Array | Null becomes a single-member union
        // whose type is decided by the array gate.
        this.unionTypes.add(arrayType);
      }

      @Override
      public void visitBooleanType(BooleanType booleanType) {
        this.unionTypes.add(booleanType);
      }

      @Override
      public void visitObjectType(ObjectType objectType) {
        this.complexUnionTypes.add(objectType);
      }

      @Override
      public void visitNullType(NullType nullType) {
        // Null members only set the flag; they never enter either set, so the sizes compared by
        // the caller count non-null members only.
        this.isNullable = true;
      }

      @Override
      public void visitNumberType(NumberType numberType) {
        this.unionTypes.add(numberType);
      }

      @Override
      public void visitStringType(StringType stringType) {
        this.unionTypes.add(stringType);
      }

      @Override
      public void visitDateTimeType(DateTimeType dateTimeType) {
        this.unionTypes.add(dateTimeType);
      }

      @Override
      public void visitLocalDateType(LocalDateType dateType) {
        this.unionTypes.add(dateType);
      }

      @Override
      public void visitLocalDateTimeType(LocalDateTimeType localDateTimeType) {
        this.unionTypes.add(localDateTimeType);
      }

      /**
       * Reports whether any null member was met, including in nested unions below the limit.
       */
      public Boolean typeIsNullable() {
        return this.isNullable;
      }

      public Set<DWType> getFlattenedUnionTypes() {
        // Returns the live set of primitive and array members, not a copy.
        return this.unionTypes;
      }

      public Set<DWType> getComplexUnionTypes() {
        // Returns the live set of object members, not a copy.
        return this.complexUnionTypes;
      }
    }
  }
}
