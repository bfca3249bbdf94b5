/*
 * Bridges DataWeave types and plain Java maps: it follows reference types down to concrete ones,
 * looks up properties in object, intersection and union types, derives a model reference string
 * from a type's location, and builds DataWeave types from provider result maps. Provider maps
 * enter through resolveWeaveType or resolveConcreteWeaveType, which hand them to the recursive
 * translate. translate dispatches on the map's "type" entry and recurses into nested maps for
 * composite types. It passes "ExtendedObject" type references to the caller's translator function
 * and sends scalar names to the PRIMITIVE_TYPE_MAPPING table. The lookup helpers share
 * resolveReferenceType, so a named type is replaced by its target before any instanceof test that
 * needs the concrete shape; the only static state is the immutable primitive table and one shared
 * empty object type.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.LiteralReference;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;
import org.mule.weave.v2.utils.StringEscapeHelper;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * Utility class with the helper methods for extracting the information from DW types. It acts as a high level API over the original DataWeave type system.
 */
public class TypeUtils {

  private TypeUtils() {
    // note: Prevents instantiation
  }

  /**
   * Retrieves the function definition from the received data weave type. The type may be a reference type.
   * @param weaveType received data weave type.
   * @return the function definition for the received data weave type.
   */
  public static FunctionType resolveFunctionType(DWType weaveType) {
    // Reference chains are followed first, so a named alias of a function type passes the check
    // below; any other resulting type ends in IllegalStateException naming its class.
    weaveType = resolveReferenceType(weaveType);
    if (!(weaveType instanceof FunctionType)) {
      throw new IllegalStateException("Inferred type should be a function type instead it is a " + weaveType.getClass().getName());
    }
    return ((FunctionType) weaveType);
  }

  /**
   * If the received type is a reference type, it resolves to the concrete type, otherwise return the same type.
   * @param weaveType data weave type.
   * @return the concrete type
   */
  public static DWType resolveReferenceType(DWType weaveType) {
    // Recursion follows whole chains, e.g. a reference A whose target is a reference B whose
    // target is an object type returns that object type; a non-reference input comes back
    // unchanged.
    if (weaveType instanceof ReferenceType) {
      ReferenceType referenceType = (ReferenceType) weaveType;
      return resolveReferenceType(referenceType.resolveType());
    }
    return weaveType;
  }

  /**
   * Returns the input type of a function, it does not check the type is a function type, if it is not a function type unexpected exceptions may occur.
   * @param functionType function to get the parameter type for.
   * @return the type model of the first parameter.
   */
  public static TypeModel inputType(FunctionType functionType) {
    // Only the first parameter counts and later ones are ignored; an empty parameter array ends in
    // IllegalStateException carrying the function's location, and the resulting TypeModel holds
    // just the parameter's type.
    return Stream.of(functionType.getParameters())
        .findFirst()
        .map(functionTypeParameter -> {
          TypeModel.Builder builder = new TypeModel.Builder();
          return builder.withDataType(functionTypeParameter.getType())
              .build();
        })
        .orElseThrow(() -> new IllegalStateException("Invalid function definition, there should be at least one input type parameter: "
            + functionType.getLocation()));
  }


  /**
   * Converts a Data Weave Type into a model reference, built from the resource name and the referenced type name.
   *
   * @param dataWeaveType the data weave type to get the model reference for
   * @return the model reference, or null if the type has no location or is anonymous
   */
  public static @Nullable String weaveTypeToModelReference(DWType dataWeaveType) {
    // Types without a location, or whose resource carries the anonymous name, have no model
    // reference and yield null.
    if (dataWeaveType.getLocation() == null) {
      return null;
    }

    String resourceName = ((WeaveLocation) dataWeaveType.getLocation()).resourceName().name();
    if (NameIdentifier.ANONYMOUS_NAME().name().equals(resourceName)) {
      return null;
    }

    // A simple reference joins the resource and the reference name, e.g. resource "r" and
    // reference "Account" give "r::Account".
    if (dataWeaveType instanceof SimpleReferenceType) {
      SimpleReferenceType referenceType = (SimpleReferenceType) dataWeaveType;
      return resourceName + "::" + referenceType.refName();
    }

    if (dataWeaveType instanceof org.mule.weave.v2.api.tooling.ts.TypeSelectorType) {
      org.mule.weave.v2.api.tooling.ts.TypeSelectorType typeSelectorType = (org.mule.weave.v2.api.tooling.ts.TypeSelectorType) dataWeaveType;
      // For the library's own selector class the reference is built recursively from the selected
      // type and the field is appended after a dot, e.g. field id on a type referenced as r::User
      // gives r::User.id; a field that needs quoting as a key is wrapped in double quotes first.
      if (dataWeaveType instanceof org.mule.weave.v2.ts.TypeSelectorType) {
        org.mule.weave.v2.ts.TypeSelectorType wellKnownImplementation = (org.mule.weave.v2.ts.TypeSelectorType) dataWeaveType;
        String field = wellKnownImplementation.refName();
        if (StringEscapeHelper.keyRequiresQuotes(field)) {
          field = "\"" + field + "\"";
        }
        return weaveTypeToModelReference(wellKnownImplementation.referencedType()) + "." + field;
      } else {
        // Other selector implementations take the resource from the location of the resolved
        // target type and join it with the selector's reference type name, so no field part is
        // appended.
        resourceName = ((org.mule.weave.v2.api.tooling.ts.TypeSelectorType) dataWeaveType).resolveType().getLocation().getResourceIdentifier().toString();
        String referenceTypeName = typeSelectorType.getReferenceTypeName();
        return resourceName + "::" + referenceTypeName;
      }
    }
    // Any other located type is referenced by its resource name alone.
    return resourceName;
  }

  /**
   * Gets the property data weave type for the received object type. If there is no property with the received name, it raises an exception at runtime.
   * @param weaveType Object data weave type
   * @param propertyName property name
   * @return property data weave type.
   */
  public static DWType requireObjectPropertyType(DWType weaveType, String propertyName) {
    // The error names both the property and the type, and the returned value type is already
    // resolved through references.
    return getObjectPropertyType(weaveType, propertyName)
        .orElseThrow(() -> new IllegalStateException("Cannot find property '" + propertyName + "' in type: " + weaveType));
  }

  /**
   * Gets the property data weave type for the received object type.
   * @param weaveType Object data weave type
   * @param propertyName property name
   * @return property data weave type, if present.
   */
  public static Optional<DWType> getObjectPropertyType(DWType weaveType, String propertyName) {
    // The value of the matched pair is itself resolved through references, so callers get the
    // concrete value type.
    return getObjectProperty(weaveType, propertyName).map(kv -> resolveReferenceType(kv.getValue()));
  }

  /**
   * Gets the property of the object type.
   * @param weaveType ObjectType (if it is a reference, it tries to resolve it)
   * @param propertyName property to query
   * @return the object property data weave type, if present.
   */
  public static Optional<KeyValuePairType> getObjectProperty(DWType weaveType, String propertyName) {
    // Properties are scanned in declaration order and the first match wins; because a "_" key
    // matches any name, an earlier "_" entry shadows a later exact match.
    if (weaveType instanceof org.mule.weave.v2.api.tooling.ts.ObjectType) {
      org.mule.weave.v2.api.tooling.ts.ObjectType objectType = (org.mule.weave.v2.api.tooling.ts.ObjectType) weaveType;
      return Stream.of(objectType.getProperties()).filter(keyValuePairType -> {
        String keyName = keyValuePairType.getKeyName();
        // note: If it is special property, it accepts any other property name
        return "_".equals(keyName) || keyName.equals(propertyName);
      }).findFirst();
    }

    // A reference is resolved and the lookup retried, so lookups through named types behave like
    // direct lookups.
    if (weaveType instanceof ReferenceType) {
      weaveType = resolveReferenceType(weaveType);
      return getObjectProperty(weaveType, propertyName);
    }

    // Members are searched in order and the first member that has the property decides; a member
    // that is not object-like throws from the last branch instead of being skipped.
    if (weaveType instanceof org.mule.weave.v2.api.tooling.ts.IntersectionType) {
      org.mule.weave.v2.api.tooling.ts.IntersectionType intersection = (org.mule.weave.v2.api.tooling.ts.IntersectionType) weaveType;
      for (DWType intersectedType : intersection.intersectionOf()) {
        Optional<KeyValuePairType> intersectedProperty = getObjectProperty(intersectedType, propertyName);
        if (intersectedProperty.isPresent()) {
          return intersectedProperty;
        }
      }
      return Optional.empty();
    }

    // Every member is searched, so each member must itself be object-like or the whole lookup
    // throws.
    if (weaveType instanceof org.mule.weave.v2.api.tooling.ts.UnionType) {
      org.mule.weave.v2.api.tooling.ts.UnionType union = (org.mule.weave.v2.api.tooling.ts.UnionType) weaveType;

      List<KeyValuePairType> propertiesFound = new ArrayList<>();
      for (DWType intersectedType : union.unionOf()) {
        Optional<KeyValuePairType> intersectedProperty = getObjectProperty(intersectedType, propertyName);
        intersectedProperty.ifPresent(propertiesFound::add);
      }

      // note: Properties found in several union members are merged into one property with a union value type
      if (propertiesFound.isEmpty()) {
        return Optional.empty();
      } else if (propertiesFound.size() == 1) {
        return Optional.of(propertiesFound.get(0));
      } else {
        // Example: member A has id: String, member B has optional id: Number; the merged pair is
        // id with value String | Number, optional because at least one match was optional, and
        // repeated only when every match was repeated.
        List<DWType> values = propertiesFound.stream().map(KeyValuePairType::getValue).collect(Collectors.toList());
        boolean optional = propertiesFound.stream().anyMatch(DWType::isOptional);
        boolean repeated = propertiesFound.stream().allMatch(KeyValuePairType::repeated);

        // The merged key is a plain name with no namespace and no attributes, so only the property
        // name of the matched pairs carries over.
        WeaveType keyType = new KeyType(new NameType(Option.apply(new QName(propertyName, Option.empty())))
            , JavaConverters.asScalaBuffer(new ArrayList<>()).seq());
        return Optional.of(new org.mule.weave.v2.ts.KeyValuePairType(keyType, toUnionType(values), optional, repeated));
      }
    }

    // Reached for any type that is not an object, reference, intersection or union, e.g. a String
    // type.
    throw new IllegalStateException("Invalid weave type: expected Object but " + weaveType.getBaseType() + " found");
  }

  /**
   * Get the operation result type, that is a union of multiple cases.
   * @param weaveType operation executor type
   * @return the operation result type
   */
  public static ResultWeaveType getOperationResult(DWType weaveType) {
    // The executor must resolve to a function, and its return type, after references are followed,
    // must be a union; that union is wrapped in ResultWeaveType, and any other return type throws
    // with the actual type in the message.
    FunctionType functionType = resolveFunctionType(weaveType);
    DWType returnType = resolveReferenceType(functionType.getReturnType());

    if (returnType instanceof org.mule.weave.v2.api.tooling.ts.UnionType) {
      org.mule.weave.v2.api.tooling.ts.UnionType unionType = (org.mule.weave.v2.api.tooling.ts.UnionType) returnType;
      return new ResultWeaveType(unionType);
    }

    throw new IllegalStateException("Operation.executor return type should be a union type, instead is a: " + returnType);
  }

  /**
   * Get the property of an object type, if the property is not present, a runtime error is raised.
   * @param objectType object type
   * @param propertyName property name
   * @return property data weave type
   */
  public static DWType getProperty(org.mule.weave.v2.api.tooling.ts.ObjectType objectType, String propertyName) {
    // Unlike getObjectProperty, this exact-name lookup neither honours the "_" wildcard nor
    // resolves references on the object or the value; the first matching key wins.
    return Stream.of(objectType.getProperties())
        .filter(keyValuePairType -> keyValuePairType.getKeyName()
            .equals(propertyName))
        .map(KeyValuePairType::getValue)
        .findFirst().orElseThrow(() -> new IllegalStateException("'" + propertyName + "' property not present in type:" + objectType));
  }

  /**
   * Every element is cast to WeaveType, so each must be a library implementation type; an empty
   * list gives a union with no members.
   */
  public static UnionType toUnionType(List<DWType> weaveTypes) {
    return new UnionType(JavaConverters
        .asScalaBuffer(weaveTypes.stream().map(x -> (WeaveType) x).toList())
        .seq()
    );
  }

  /**
   * The result may be a reference type left unresolved when the map describes a "Reference".
   */
  public static DWType resolveWeaveType(Function<String, DWType> translator, Map<?, ?> providerResult) {
    return translate(translator, providerResult);
  }

  /**
   * Same translation, after which references are followed, so a "Reference" map yields its target
   * type.
   */
  public static DWType resolveConcreteWeaveType(Function<String, DWType> translator, Map<?, ?> providerResult) {
    return resolveReferenceType(resolveWeaveType(translator, providerResult));
  }

  private static DWType translate(Function<String, DWType> translator, Map<?, ?> providerResult) {
    // The "type" entry selects the case below; a map without it fails at once with a
    // NullPointerException carrying this message.
    String typeName = (String) Objects.requireNonNull(providerResult.get("type"), "providerResult has no type");

    switch (typeName) {
      // Each element of "fields" becomes a key-value pair, the object is built closed and ordered,
      // and the map's "name" entry is attached as type-id metadata.
      case "Object": {
        List<?> fields = (List<?>) providerResult.get("fields");
        List<org.mule.weave.v2.ts.KeyValuePairType> properties = asKeyValuePairTypes(translator, fields).stream()
            .map(x -> (org.mule.weave.v2.ts.KeyValuePairType) x)
            .toList();
        WeaveType objectWeaveType =
            new ObjectType(JavaConverters
                .asScalaBuffer(properties)
                .seq(), true, true);
        return objectWeaveType
            .withMetadata(createTypeIdMetadata(providerResult));
      }
      case "Array":
        // The "item" map is translated recursively into the element type, and the array gets the
        // type id of the outer map.
        Map<?, ?> item = (Map<?, ?>) providerResult.get("item");
        return new ArrayType((WeaveType) translate(translator, item))
            .withMetadata(createTypeIdMetadata(providerResult));
      case "Union":
        // An empty "types" list is rejected; unlike Object and Array, no type-id metadata is
        // attached to union or intersection results.
        List<?> rawTypes = (List<?>) providerResult.get("types");
        if (rawTypes.isEmpty()) {
          throw new RuntimeException("Union needs at least one type");
        }

        Stream<DWType> types = rawTypes.stream()
            .map(t -> translate(translator, (Map<?, ?>) t));

        return new UnionType(
            JavaConverters.asScalaBuffer(types
                    .map(x -> (WeaveType) x)
                    .toList())
                .seq());
      case "Intersection":
        // rawTypes and types are the variables declared in the Union case, since all cases of the
        // switch share one scope.
        rawTypes = (List<?>) providerResult.get("types");
        if (rawTypes.isEmpty()) {
          throw new RuntimeException("Intersection needs at least one type");
        }

        types = rawTypes.stream()
            .map(t -> translate(translator, (Map<?, ?>) t));

        return new org.mule.weave.v2.ts.IntersectionType(
            JavaConverters.asScalaBuffer(types
                    .map(x -> (WeaveType) x)
                    .toList())
                .seq());
      case "Reference":
        // The "ref" map is translated eagerly into a literal target and named with "name", e.g.
        // {type: Reference, name: Address, ref: {type: Object, ...}} yields a reference Address
        // whose target is the translated object; a nested reference is translated again wherever
        // it appears.
        Map<?, ?> rawType = (Map<?, ?>) providerResult.get("ref");
        String name = (String) providerResult.get("name");

        DWType type = translate(translator, rawType);
        LiteralReference ref = new LiteralReference((WeaveType) type, Option.empty());
        return new SimpleReferenceType(new NameIdentifier(name, Option.empty()), Option.empty(), ref);
      case "ExtendedObject":
        org.mule.weave.v2.api.tooling.ts.ObjectType objectType;
        // The base object comes from an inline "schema" map or, when that is not a map, from the
        // translator applied to "typeReference"; either way the result must be an object type or
        // the cast fails.
        Object schema = providerResult.get("schema");
        if (schema instanceof Map) {
          objectType = (org.mule.weave.v2.api.tooling.ts.ObjectType) translate(translator, (Map<?, ?>) schema);
        } else {
          Object typeReference = providerResult.get("typeReference");
          objectType = (org.mule.weave.v2.api.tooling.ts.ObjectType) translator.apply((String) typeReference);
        }
        List<?> customFields = (List<?>) providerResult.get("customFields");
        List<KeyValuePairType> properties = new ArrayList<>(asKeyValuePairTypes(translator, customFields));

        // Custom fields come first and base properties follow; a base property whose name matches
        // a custom field rejects the whole map, e.g. custom id plus base id throws "Field id
        // already exists". The result keeps the base object's closed and ordered flags.
        Set<String> propertyNames = properties.stream().map(KeyValuePairType::getKeyName).collect(Collectors.toSet());
        for (KeyValuePairType prop : objectType.getProperties()) {
          if (propertyNames.contains(prop.getKeyName())) {
            throw new RuntimeException(String.format("Field %s already exists", prop.getKeyName()));
          }
          properties.add(prop);
        }
        ObjectType objectTypeT =
            new ObjectType(JavaConverters
                .asScalaBuffer(properties.stream().map(x -> (org.mule.weave.v2.ts.KeyValuePairType) x).toList())
                .seq(), objectType.isClosed(), objectType.isOrdered());
        return objectTypeT
            .withMetadata(createTypeIdMetadata(providerResult));
      default:
        if (PRIMITIVE_TYPE_MAPPING.containsKey(typeName)) {
          return PRIMITIVE_TYPE_MAPPING.get(typeName).apply(providerResult);
        } else {
          throw new RuntimeException(String.format("Cannot translate type : %s", typeName));
        }
    }
  }

  /**
   * The type-id metadata is a string literal of the map's "name" entry, stored under
   * MetadataKey.TYPE_ID.
   */
  private static Metadata createTypeIdMetadata(Map<?, ?> providerResult) {
    return new Metadata(MetadataKey.TYPE_ID.getKey()
        , new LiteralMetadataValue( (String) providerResult.get("name"), new StringType(Option.empty()), null)
        , null);
  }

  /**
   * In each field map, "name" is a nested map whose "localName" becomes the key, "value" is
   * translated recursively, "required" is inverted into the optional flag and "repeated" is
   * copied; both flags are unboxed, so they must be present Booleans. Example: {name: {localName:
   * id}, value: {type: String}, required: true, repeated: false} gives id: String, neither
   * optional nor repeated.
   */
  private static List<KeyValuePairType> asKeyValuePairTypes(Function<String, DWType> translator, List<?> fields) {
    return fields.stream()
        .map(Map.class::cast)
        .<KeyValuePairType>map(field -> {
          String key = (String) ((Map<?, ?>) field.get("name")).get("localName");
          WeaveType keyType = new KeyType(new NameType(Option.apply(new QName(key, Option.empty())))
              , JavaConverters.asScalaBuffer(new ArrayList<>()).seq());
          WeaveType valueWeaveType = (WeaveType) translate(
              translator, (Map<?, ?>) field.get("value")
          );
          org.mule.weave.v2.ts.KeyValuePairType result = new org.mule.weave.v2.ts.KeyValuePairType(
              keyType,
              valueWeaveType,
              !((boolean) field.get("required")),
              ((boolean) field.get("repeated"))
          );
          // Annotations are optional; each entry is passed to withMetadata on the value type,
          // named by its key and converted by getMetadataValue.
          Map<?, ?> annotations = (Map<?, ?>) field.get("annotations");
          if (annotations != null) {
            annotations.forEach((name, value) -> valueWeaveType.withMetadata(new Metadata((String) name, getMetadataValue(value), null)));
          }
          return result;
        }).toList();
  }

  private static MetadataValue getMetadataValue(Object value) {
    MetadataValue metadataValue;
    // A list becomes array metadata with one literal per element: null becomes an empty-string
    // literal of Null type, and other elements keep their toString text typed by their Java class,
    // e.g. [1, "a", true] gives Number "1", String "a" and Boolean "true". A value that is not a
    // list must be a String or the cast fails.
    if (value instanceof List) {
      List<MetadataValue> valueList = ((List<?>) value).stream()
          .map(v -> {
            if (v == null) {
              return new LiteralMetadataValue("", new NullType(), null);
            } else {
              return createLiteralMetadataValue(v.toString(), v.getClass());
            }
          })
          .map(MetadataValue.class::cast)
          .toList();
      metadataValue = createArrayMetadataValue(valueList);
    } else {
      metadataValue = new LiteralMetadataValue((String) value, new StringType(Option.empty()), null);
    }
    return metadataValue;
  }

  private static ArrayMetadataValue createArrayMetadataValue(List<MetadataValue> valueList) {
    return new ArrayMetadataValue(JavaConverters.asScalaBuffer(valueList).seq(), null);
  }

  private static LiteralMetadataValue createLiteralMetadataValue(String value, Class<?> type) {
    WeaveType metadataType;
    // Only String, Integer, Float, Double and Boolean elements are accepted; a Long or a nested
    // map, for example, throws.
    switch (type.getName()) {
      case "java.lang.String":
        metadataType = new StringType(Option.empty());
        break;
      case "java.lang.Integer":
      case "java.lang.Float":
      case "java.lang.Double":
        metadataType = new NumberType(Option.empty());
        break;
      case "java.lang.Boolean":
        metadataType = new BooleanType(Option.empty(), null);
        break;
      default:
        throw new RuntimeException("There is no handling for the class " + type.getName() + " when creating a LiteralMetadataValue");
    }

    return new LiteralMetadataValue(value, metadataType, null);
  }

  /**
   * Keys read from primitive type maps: "format" for format metadata, "values" for enumerated
   * literals, and "value" inside each enumerated entry.
   */
  private static final String FORMAT_KEY = "format";
  private static final String VALUE_KEY = "value";
  private static final String VALUES_KEY = "values";

  /**
   * String and Number maps with a non-empty "values" list become a union of literal types, e.g.
   * [{value: A}, {value: B}] gives "A" | "B" with no format metadata; otherwise they give the
   * plain type, with format metadata when "format" is present. Boolean and Null ignore every other
   * entry.
   */
  private static final Map<String, Function<Map<?, ?>, DWType>> PRIMITIVE_TYPE_MAPPING = Map.of(
      "String", map -> {
        List<?> values = (List<?>) map.get(VALUES_KEY);
        if (values != null && !values.isEmpty()) {
          List<WeaveType> strings = values.stream()
              .map(def -> {
                String value = (String) ((Map<?, ?>) def).get(VALUE_KEY);
                return new StringType(Option.apply(value));
              })
              .collect(Collectors.toList());
          return new UnionType(JavaConverters.asScalaBuffer(strings).seq());
        } else {
          WeaveType stringType = new StringType(Option.empty());
          // The list holds at most the format entry, and withMetadata's result is reassigned so
          // the metadata stays on the returned type.
          List<Metadata> metadatas = new ArrayList<>();
          getFormat(map).ifPresent(metadatas::add);
          for (Metadata metadata : metadatas) {
            stringType = stringType.withMetadata(metadata);
          }
          return stringType;
        }
      },
      "Number", map -> {
        List<?> values = (List<?>) map.get(VALUES_KEY);
        if (values != null && !values.isEmpty()) {
          List<WeaveType> numbers = values.stream()
              .map(def -> {
                // The value is taken through toString, so a numeric 5 becomes the literal text
                // "5".
                String value = ((Map<?, ?>) def).get(VALUE_KEY).toString();
                return new NumberType(Option.apply(value));
              })
              .collect(Collectors.toList());
          return new UnionType(JavaConverters.asScalaBuffer(numbers).seq());
        } else {
          WeaveType numberType = new NumberType(Option.empty());
          List<Metadata> metadatas = new ArrayList<>();
          getFormat(map).ifPresent(metadatas::add);
          for (Metadata metadata : metadatas) {
            numberType = numberType.withMetadata(metadata);
          }
          return numberType;
        }
      },
      "Boolean", map -> new BooleanType(Option.empty(), null),
      "Null", map -> new NullType()
  );

  /**
   * An absent "format" yields empty; otherwise it becomes a string literal stored under
   * MetadataKey.FORMAT.
   */
  private static Optional<Metadata> getFormat(Map<?, ?> map) {
    return Optional.ofNullable((String) map.get(FORMAT_KEY))
        .map(format -> new LiteralMetadataValue(format, new StringType(Option.empty()), null))
        .map(value -> new Metadata(MetadataKey.FORMAT.getKey(), value, null));
  }

  /**
   * One shared object type with no properties, open and unordered, returned by emptyObject on
   * every call.
   */
  private static final org.mule.weave.v2.api.tooling.ts.ObjectType EMPTY_OBJECT = new ObjectType(TypeUtils.emptySeq(), false, false);

  public static org.mule.weave.v2.api.tooling.ts.ObjectType emptyObject() {
    return EMPTY_OBJECT;
  }

  /**
   * Turns an empty Java list into a Scala sequence for the library constructors.
   */
  private static <T> Seq<T> emptySeq() {
    return JavaConverters.collectionAsScalaIterable(List.<T>of()).toSeq();
  }
}
