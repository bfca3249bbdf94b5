package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.isNotBlank;
import static com.garletia.connectivity.rest.commons.internal.util.StringCaseUtils.titleCase;
import static java.util.Optional.ofNullable;

import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.commons.internal.util.StringCaseUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.Schema;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.TypeParameterTypeBuilder;

/**
 * Turns an ObjectSchema into an ordered object type. Named properties come first, in the
 * propertyOrder sequence when one is given. Pattern properties follow, sorted by regex text. Last
 * comes an open value type when additional properties are permitted.
 */
public class RestObjectHandler implements SchemaHandler {

  public static final String PROPERTY_ORDER = "propertyOrder";
  public static final String CUSTOM_JSON_PROPERTY_PREFIX = "x-";

  @Override
  public boolean handles(Schema schema) {
    return schema instanceof ObjectSchema;
  }

  @Override
  public TypeBuilder<?> handle(Schema schema, BaseTypeBuilder root, RestHandlerManager handlerManager,
                               ParsingContext parsingContext) {
    ObjectSchema objectSchema = (ObjectSchema) schema;
    // A schema whose location equals the configured custom field becomes a type parameter named by
    // that location, and gets no fields, id or label. The blank check keeps an unset custom field
    // from matching any schema.
    if (RestSdkUtils.isNotBlank(parsingContext.getConfiguration().getCustomField())
        && objectSchema.getSchemaLocation().equals(parsingContext.getConfiguration().getCustomField())) {

      TypeParameterTypeBuilder typeParameterTypeBuilder = root.typeParameter(objectSchema.getSchemaLocation());

      processTracing(schema, typeParameterTypeBuilder, handlerManager, parsingContext);

      return typeParameterTypeBuilder;
    }

    ObjectTypeBuilder objectMetadataBuilder = root.objectType().ordered(true);

    // Registration happens before any property, pattern or additional-properties schema is handed
    // to the handler manager, so this builder is already registered while nested schemas are
    // handled.
    parsingContext.registerBuilder(objectSchema, objectMetadataBuilder);

    processTracing(schema, objectMetadataBuilder, handlerManager, parsingContext);

    String id = objectSchema.getId();
    if (isNotBlank(id)) {
      objectMetadataBuilder.id(id);
    }

    getObjectLabel(objectSchema).ifPresent(objectMetadataBuilder::label);

    List<Entry<String, Schema>> orderedProperties = getOrderedProperties(objectSchema);

    List<String> requiredProperties = objectSchema.getRequiredProperties();

    for (Entry<String, Schema> property : orderedProperties) {
      ObjectFieldTypeBuilder field = objectMetadataBuilder.addField()
          .key(property.getKey());

      processSchemaProperty(handlerManager, parsingContext, requiredProperties, property, field);
    }

    Map<Pattern, Schema> patternProperties = objectSchema.getPatternProperties();
    // Sorting by the pattern's source text makes the pattern-field order independent of the map's
    // iteration order, e.g. "^a" is added before "^b".
    Collection<Map.Entry<Pattern, Schema>> entries = patternProperties.entrySet().stream()
        .sorted(
                Comparator.comparing(
                    o -> o.getKey().toString()))
        .collect(Collectors.toList());
    for (Map.Entry<Pattern, Schema> patternSchemaEntry : entries) {
      ObjectFieldTypeBuilder field = objectMetadataBuilder.addField();
      // Pattern-keyed fields get only a key and a value type; no required flag, label or
      // description is set on them.
      field.key(patternSchemaEntry.getKey());
      Schema value = patternSchemaEntry.getValue();
      field.value(handlerManager.handle(value, parsingContext));
    }

    if (objectSchema.permitsAdditionalProperties()) {
      objectMetadataBuilder
          .openWith(handlerManager.handle(objectSchema.getSchemaOfAdditionalProperties(), parsingContext));
    }

    return objectMetadataBuilder;
  }

  protected void processSchemaProperty(RestHandlerManager handlerManager, ParsingContext parsingContext,
                                       List<String> requiredProperties, Entry<String, Schema> property,
                                       ObjectFieldTypeBuilder field) {
    // A property is required only if its exact name is in the schema's required list.
    field.required(requiredProperties.contains(property.getKey()));

    Schema value = property.getValue();
    field.value(handlerManager.handle(value, parsingContext));
    // The declared title is used first. The inferred label is computed only when no non-blank
    // title exists.
    optional(() -> getFieldLabel(property.getKey(), property.getValue()),
             () -> inferFieldLabel(property.getKey(), property.getValue()))
                 .ifPresent(field::label);

    optional(() -> getFieldDescription(property.getKey(), property.getValue()),
             () -> inferFieldDescription(property.getKey(), property.getValue()))
                 .ifPresent(field::description);
  }

  /**
   * Returns the first Optional if present, otherwise the second. The second supplier is never
   * called when the first yields a value.
   */
  public static <T> Optional<T> optional(Supplier<Optional<T>> optional1Supplier,
                                         Supplier<Optional<T>> optional2Supplier) {
    Optional<T> optional = optional1Supplier.get();
    return optional.isPresent() ? optional : optional2Supplier.get();
  }

  public static Optional<String> nonBlank(String text) {
    // Null, empty and blank text all map to an empty Optional.
    return ofNullable(isNotBlank(text) ? text : null);
  }

  /**
   * Provides a label for the object, if it has one.
   * 
   * If this method returns non-empty, the returned label shall be set on the
   * object's corresponding builder.
   * 
   * If this method returns empty, the object declares no label and none shall be
   * set.
   */
  protected Optional<String> getObjectLabel(ObjectSchema objectSchema) {
    return nonBlank(objectSchema.getTitle());
  }

  /**
   * Provides a label for the given field or property, if one is declared or
   * inferred.
   * 
   * If this method returns non-empty, the returned label shall be set on the
   * field builder.
   * 
   * If this method returns empty, the field declares no label and none shall be
   * set.
   */
  protected Optional<String> getFieldLabel(String id, Schema property) {
    return nonBlank(property.getTitle());
  }

  /**
   * Provides a label for the given field or property, inferred from the given
   * property id.
   * 
   * This method is only called when {@link #getFieldLabel(String, Schema)}
   * returns empty. This method shall be overridden if other rules are needed to
   * infer the label.
   * 
   * If this method returns non-empty, the returned label shall be set on the
   * field builder.
   * 
   * If this method returns empty, the field will declare no label and none will
   * be set.
   */
  protected Optional<String> inferFieldLabel(String id, Schema property) {
    return nonBlank(titleCase(id));
  }

  /**
   * Provides a description for the given field or property, if one is declared or
   * inferred.
   * 
   * If this method returns non-empty, the returned description shall be set on
   * the field builder.
   * 
   * If this method returns empty, the field declares no description and none
   * shall be set.
   */
  protected Optional<String> getFieldDescription(String id, Schema property) {
    return nonBlank(property.getDescription());
  }

  /**
   * Provides a description for the given field or property, inferred from the
   * given property title or id.
   * 
   * This method is only called when
   * {@link #getFieldDescription(String, Schema)} returns empty. This method shall
   * be overridden if other rules are needed to infer the description.
   * 
   * If this method returns non-empty, the returned description shall be set on
   * the field builder.
   * 
   * If this method returns empty, the field will declare no description and none
   * will be set.
   */
  protected Optional<String> inferFieldDescription(String id, Schema property) {
    // Reached only when there is no non-blank declared description. It uses the title, else the
    // property name, sentence-cased. A blank title and blank name give empty.
    return optional(() -> nonBlank(property.getTitle()), () -> nonBlank(id))
        .map(StringCaseUtils::sentenceCase);
  }

  /**
   * The copy lets listed keys be removed without touching the schema's own map. Listed names come
   * first, in list order. Non-string items, unknown names and repeats are skipped, since a repeat
   * no longer finds its removed entry. The rest are appended in HashMap order, which is
   * unspecified. Example: properties a, b, c with propertyOrder ["c", 1, "x", "c"] give c, then a
   * and b.
   */
  private List<Entry<String, Schema>> getOrderedProperties(ObjectSchema objectSchema) {
    ArrayList<?> propertyOrderArray = getPropertyOrder(objectSchema);
    Map<String, Schema> propertySchemas = new HashMap<>(objectSchema.getPropertySchemas());

    if (propertyOrderArray == null) {
      return new ArrayList<>(propertySchemas.entrySet());
    }

    List<Entry<String, Schema>> result = new ArrayList<>();
    for (Object propertyOrderItem : propertyOrderArray) {
      if (propertyOrderItem instanceof String) {
        String key = (String) propertyOrderItem;
        Schema schema = propertySchemas.get(key);
        if (schema != null) {
          propertySchemas.remove(key);
          result.add(new AbstractMap.SimpleEntry(key, schema));
        }
      }
    }
    result.addAll(propertySchemas.entrySet());
    return result;
  }

  /**
   * "propertyOrder" wins. "x-propertyOrder" is read only when the first is absent or not a list.
   */
  private ArrayList<?> getPropertyOrder(ObjectSchema objectSchema) {
    ArrayList<?> propertyOrder = getPropertyOrder(objectSchema, PROPERTY_ORDER);

    if (propertyOrder == null) {
      propertyOrder = getPropertyOrder(objectSchema, CUSTOM_JSON_PROPERTY_PREFIX + PROPERTY_ORDER);
    }
    return propertyOrder;
  }

  private ArrayList<?> getPropertyOrder(ObjectSchema objectSchema, String propertyName) {
    if (objectSchema.getUnprocessedProperties().containsKey(propertyName)) {
      Object propertyOrderObject = objectSchema.getUnprocessedProperties().get(propertyName);
      // Only an ArrayList value counts. Any other type is treated as no order at all.
      if (propertyOrderObject instanceof ArrayList) {
        return (ArrayList) propertyOrderObject;
      }
    }
    return null;
  }

}
