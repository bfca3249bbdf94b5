/*
 * Reads typed values out of the named metadata attached to DataWeave types. Each public getter
 * looks up one MetadataKey through getMetadata, which searches the type's own metadata or, for an
 * object field, the field plus its key and value types. It then converts the raw value, mostly
 * through MetadataValueUtils helpers that throw InvalidConnectorException on a wrong shape. The
 * get methods return an empty Optional when the metadata is absent, and each require method wraps
 * its getter and throws NoSuchElementException instead. Discriminators combine the metadata with a
 * union's members to list the selectable values.
 */
package com.garletia.connectivity.linkweave.api.metadata;

import static com.garletia.connectivity.linkweave.api.loader.TypeUtils.getObjectProperty;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.asInteger;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.asProperties;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.asSet;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.asString;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.getProperty;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.getStringProperty;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.requireStringProperty;
import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.Discriminator;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.TypeReferenceExpression;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class MetadataUtils {

  private MetadataUtils() {}

  /**
   * A null type or key throws NullPointerException at once. A field's metadata may sit on the pair
   * itself, on its key type or on its value type, so all three are searched. Exactly one hit is
   * returned, and two or more hits throw even if their values are equal, e.g. a label written on
   * both the key and the value of the same field. Any other type is searched only on itself.
   */
  public static Optional<DWMetadata> getMetadata(DWType weaveType, String key) {
    requireNonNull(weaveType, "weaveType");
    requireNonNull(key, "key");

    if (weaveType instanceof KeyValuePairType kv) {
      List<DWMetadata> values =
        Stream.of(kv, kv.getKey(), kv.getValue())
      .map(t -> reallyGetMetadata(t, key))
      .flatMap(Optional::stream)
      .toList();
      return switch (values.size()) {
        case 0 -> Optional.empty();
        case 1 -> Optional.of(values.get(0));
        default -> throw new IllegalStateException("Conflicting values in a field metadata with key '" + key + "' (those values are: " + values + "), at " + weaveType.getLocation());
      };
    } else {
      return reallyGetMetadata(weaveType, key);
    }
  }

  private static Optional<DWMetadata> getMetadata(DWType weaveType, MetadataKey metadataKey) {
    return getMetadata(weaveType, metadataKey.getKey());
  }

  /**
   * Scans only the metadata placed directly on this type, in declared order, and returns the first
   * entry whose name equals the key; later entries with the same name are ignored.
   */
  private static Optional<DWMetadata> reallyGetMetadata(DWType weaveType, String key) {
    return Stream.of(weaveType.getTypeMetadata())
      .filter(metadata -> key.equals(metadata.getName()))
      .findFirst();
  }

  public static Optional<ProviderReference> getMetadataProvider(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.METADATA_PROVIDER)
      .map(metadata -> createProviderReference(metadata.getValue(), "The 'metadataProvider' metadata"));
  }

  public static Optional<ProviderReference> getValueProvider(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.VALUE_PROVIDER)
      .map(metadata -> createProviderReference(metadata.getValue(), "The 'value provider' metadata"));
  }

  /**
   * The value must be an object with a string 'name' property, while 'arguments' is optional. The
   * what text prefixes every error so the message says which metadata was malformed.
   */
  private static ProviderReference createProviderReference(DWMetadataValue value, String what) {
    List<KeyValuePairMetadataValue> vpData = asProperties(value, what);
    String vpName = requireStringProperty(vpData, "name");
    List<ProviderArgument> arguments = getProviderArguments(what, vpData);
    return new ProviderReference(vpName, arguments);
  }

  /**
   * Each argument property maps a field selector built from the property key to a type reference
   * expression parsed from its string value, so {arguments: {a: "x", b: "y"}} yields two arguments
   * in property order. Without an 'arguments' property the list is empty, and a non-object or
   * non-string value throws.
   */
  private static List<ProviderArgument> getProviderArguments(String what, List<KeyValuePairMetadataValue> vpData) {
    return getProperty(vpData, "arguments")
      .map(args -> asProperties(args, what + " arguments ").stream().map(kv ->
        new ProviderArgument(
          ObjectFieldSelector.create(kv.getKey()),
          TypeReferenceExpression.create(asString(kv.getValue(), what + " argument for '" + kv.getKey() + "'"))
        )
      )
      .toList())
      .orElse(Collections.emptyList());
  }

  public static ProviderReference requireMetadataProvider(DWType weaveType) {
    return getMetadataProvider(weaveType).orElseThrow();
  }

  public static ProviderReference requireValueProvider(DWType weaveType) {
    return getValueProvider(weaveType).orElseThrow();
  }

  /**
   * Turns each property of the 'with' object into a name-to-expression binding. The map's order is
   * unspecified, and a repeated key makes Collectors.toMap throw IllegalStateException.
   */
  public static Optional<Map<String, TypeReferenceExpression>> getBindings(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.WITH)
      .map(metadata -> {
        List<KeyValuePairMetadataValue> props = asProperties(metadata.getValue(), "The 'with' metadata");
        return props
          .stream()
          .collect(Collectors.toMap(
            KeyValuePairMetadataValue::getKey,
            kv -> TypeReferenceExpression.create(asString(kv.getValue(), "A binding for '" + kv.getKey() + "' in the 'with' metadata"))
          ));
      });
  }

  public static Optional<Set<String>> getSemanticTerms(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.SEMANTIC_TERMS)
      .map(metadata -> asSet(metadata.getValue(), "The 'semanticTerms' metadata"));
  }

  public static Set<String> requireSemanticTerms(DWType weaveType) {
    return getSemanticTerms(weaveType).orElseThrow();
  }

  /** @see #getDescription(DWType)  */
  @Deprecated(forRemoval = true)
  public static Optional<String> getMetadataDescription(DWType weaveType) {
    // Delegates unchanged, so both names read the same 'description' metadata.
    return getDescription(weaveType);
  }

  public static Optional<String> getDescription(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.DESCRIPTION)
      .map(metadata -> asString(metadata.getValue(), "The 'description' metadata"));
  }

  public static String requireDescription(DWType weaveType) {
    return getDescription(weaveType).orElseThrow();
  }

  public static Optional<String> getLabel(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.LABEL)
      .map(metadata -> asString(metadata.getValue(), "The 'label' metadata"));
  }

  public static String requireLabel(DWType weaveType) {
    return getLabel(weaveType).orElseThrow();
  }

  public static Optional<String> getHelpText(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.HELP_TEXT)
      .map(metadata -> asString(metadata.getValue(), "The 'help text' metadata"));
  }


  public static Optional<String> getFormat(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.FORMAT)
      .map(metadata -> asString(metadata.getValue(), "The 'format' metadata"));
  }

  /**
   * Uses asInteger, so the literal must be a whole int: "10" gives 10, while "1.5" fails with
   * NumberFormatException rather than InvalidConnectorException.
   */
  public static Optional<Integer> getMinSize(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.MIN_SIZE)
      .map(metadata -> asInteger(metadata.getValue()));
  }

  /**
   * Follows the same parsing rules as getMinSize; nothing here checks it against the minimum.
   */
  public static Optional<Integer> getMaxSize(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.MAX_SIZE)
      .map(metadata -> asInteger(metadata.getValue()));
  }

  public static Optional<String> getDefaultValue(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.DEFAULT_VALUE)
      .map(metadata -> asString(metadata.getValue(), "The 'default value' metadata"));
  }

  public static Optional<String> getTemplate(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.TEMPLATE)
      .map(metadata -> asString(metadata.getValue(), "The 'template' metadata"));
  }


  public static String requireFormat(DWType weaveType) {
    return getFormat(weaveType).orElseThrow();
  }

  /**
   * Unlike the string getters, this casts the value to a literal without checking the literal's
   * type. A number or boolean literal therefore also yields its raw text, and a non-literal value
   * fails with ClassCastException.
   */
  public static Optional<String> getTypeId(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.TYPE_ID)
      .map(DWMetadata::getValue)
      .map(LiteralMetadataValue.class::cast)
      .map(LiteralMetadataValue::getValue);
  }

  public static String requireTypeId(DWType weaveType) {
    return getTypeId(weaveType).orElseThrow();
  }

  /**
   * Elements keep their order and must all be literals. Numbers that fit an int become Integer, so "2"
   * becomes 2, while "1.5" or anything beyond the int range becomes a BigDecimal. Booleans
   * become true only for "true" in any case, and other literal types stay as raw text.
   */
  public static Optional<List<Object>> getEnumValues(DWType weaveType) {
    // A value that is not an array fails the cast with ClassCastException.
    return getMetadata(weaveType, MetadataKey.ENUM_VALUES)
      .map(DWMetadata::getValue)
      .map(ArrayMetadataValue.class::cast)
      .map(ArrayMetadataValue::getElements)
      .map(el -> Stream.of(el)
      .map(LiteralMetadataValue.class::cast)
      .map(v -> {
        // The literal type is matched by substrings of its class's simple name, so any class whose
        // name contains StringType, NumberType or BooleanType is handled the same way.
        String simpleName = v.getType().getClass().getSimpleName();
        if (simpleName.contains("StringType")) {
          return (Object) v.getValue();
        } else if (simpleName.contains("NumberType")) {
          return parseNumber(v.getValue());
        } else if (simpleName.contains("BooleanType")) {
          return (Object) Boolean.valueOf(v.getValue());
        } else {
          return (Object) v.getValue();
        }
      }).toList()
    );
  }

  public static List<Object> requireEnumValues(DWType weaveType) {
    return getEnumValues(weaveType).orElseThrow();
  }

  /**
   * intValueExact throws for any non-zero fractional part or an out-of-int value, and that
   * exception selects the BigDecimal branch. "2.0" still becomes Integer 2 because its fractional
   * part is zero, and non-numeric text makes the BigDecimal constructor throw
   * NumberFormatException.
   */
  private static Object parseNumber(String text) {
    BigDecimal number = new BigDecimal(text);
    try {
      return number.intValueExact();
    } catch (ArithmeticException e) {
      return number;
    }
  }

  /**
   * Labels come back as raw literal text in array order with no type conversion, so number or
   * boolean literals stay as text.
   */
  public static Optional<List<String>> getEnumLabels(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.ENUM_LABELS)
      .map(DWMetadata::getValue)
      .map(ArrayMetadataValue.class::cast)
      .map(ArrayMetadataValue::getElements)
      .map(el -> Stream.of(el)
        .map(LiteralMetadataValue.class::cast)
        .map(LiteralMetadataValue::getValue)
        .toList()
      );
  }

  /**
   * The discriminator is read from the type that carries the metadata, and that type must resolve
   * to a union.
   */
  public static Optional<Discriminator> getDiscriminator(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.DISCRIMINATOR)
      .map(metadata -> createDiscriminator(metadata.getValue(), weaveType));
  }

  public static Discriminator createDiscriminator(DWMetadataValue value, DWType weaveType) {
    // resolveReferenceType lets a reference to a union qualify, while anything else throws
    // IllegalStateException.
    if (TypeUtils.resolveReferenceType(weaveType) instanceof UnionType unionType) {
      List<KeyValuePairMetadataValue> data = asProperties(value);
      String key = requireStringProperty(data, "key");
      // A missing defaultSelection is stored as null in the Discriminator.
      String defaultSelection = getStringProperty(data, "defaultSelection")
        .orElse(null);
      return new Discriminator(key, defaultSelection, getDiscriminatorValues(unionType, key));
    } else {
      throw new IllegalStateException("WeaveType with Discriminator annotation should be an UnionType");
    }
  }

  /**
   * Yields one ProvidedValue per union member, in member order. Each member must have a field
   * named after the key, and that field's value type must be a string type that holds a value. The
   * label comes from that string type's own label metadata and falls back to the value. Example:
   * members {kind: "a"} and {kind: "b"}, with label "Bee" on the second string type, give (a, a)
   * and (b, Bee).
   */
  private static List<ProvidedValue> getDiscriminatorValues(UnionType weaveType, String key) {
    return Arrays.stream(weaveType.unionOf())
    .map(wt -> getObjectProperty(wt, key))
    .map(kv -> {
      KeyValuePairType value = kv.orElseThrow(() -> new IllegalStateException("Union member does not contains the field '" + key + "', which is a discriminator"));
      return value.getValue();
    })
    .map(StringType.class::cast)
    .map(stringType -> {
      String value = stringType.getValue().orElseThrow(() -> new IllegalStateException("A union member has an empty '" + key + "', but it's a discriminator"));
      String label = getLabel(stringType).orElse(value);
      return new ProvidedValue(value, label, null);
    })
    .toList();
  }


  /**
   * Only the presence of the metadata counts; its value is never read.
   */
  public static boolean isHidden(DWType weaveType) {
    return getMetadata(weaveType, MetadataKey.HIDDEN).isPresent();
  }

}
