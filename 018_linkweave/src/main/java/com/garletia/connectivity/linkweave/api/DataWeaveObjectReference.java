/*
 * Wraps a DataWeave object value (a Map) together with its declared DWType and path, and hands out
 * typed references to its properties. getProperty looks up the property's type in the declared
 * object type, reads the raw value from the map, extends the path and lets create pick the
 * reference kind. The require* variants turn an empty result into an InvalidConnectorException,
 * located via lastLocation. properties and forEachProperty walk the map's keys through
 * getProperty, so they drop keys that the type does not declare.
 */
package com.garletia.connectivity.linkweave.api;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.ModelReferenceOperations;

import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;

/**
 * Lightweight reference to a DataWeave object.
 */
@SuppressWarnings("unchecked")
public class DataWeaveObjectReference extends DataWeaveReference<Map<?, ?>> {

  public DataWeaveObjectReference(String path, DWType type, Map<?, ?> value) {
    super(path, type, value);
  }

  /**
   * Empty when the type declares no such property; otherwise create decides.
   */
  public Optional<DataWeaveReference<?>> getProperty(String propertyName) {
    return TypeUtils.getObjectPropertyType(getType(), propertyName)
        .flatMap(propertyType -> {
          var propertyValue = getValue().get(propertyName);
          var propertyPath = ModelReferenceOperations.innerFieldReference(getPath(), propertyName);
          return create(propertyValue, propertyType, propertyPath);
        });
  }

  public DataWeaveReference<?> requireProperty(String propertyName) {
    return getProperty(propertyName).orElseThrow(() ->
        new InvalidConnectorException("A required property '" + propertyName + "' is missing.", lastLocation()));
  }

  /**
   * Null values and NullType give empty, any Map value gives an object reference whatever the
   * type, and any other value gives a plain reference; e.g. "abc" typed String yields a plain
   * reference, while null typed Object yields empty.
   */
  private static Optional<DataWeaveReference<?>> create(@Nullable Object value, DWType propertyType, String propertyPath) {
    if (propertyType instanceof NullType) {
      return Optional.empty();
    } else if (!(value instanceof Map) && (value != null || !isObjectType(propertyType))) {
      return value == null
          ? Optional.empty()
          : Optional.of(new DataWeaveReference<>(propertyPath, propertyType, value));
    } else if (value == null) {
      // an object-typed property without a value
      return Optional.empty();
    } else {
      var objectValue = (Map<?, ?>) value;
      return Optional.of(new DataWeaveObjectReference(propertyPath, propertyType, objectValue));
    }
  }

  /**
   * A present property whose value was not a Map fails here rather than yielding empty, and the
   * message names the type's class.
   */
  public Optional<DataWeaveObjectReference> getObjectProperty(String propertyName) {
    return getProperty(propertyName).map(z -> {
      if (!(z instanceof DataWeaveObjectReference o))
        throw new InvalidConnectorException("The property '" + propertyName + "' was expected to be an object, " +
                                               "but it's a " + z.getType().getClass().getSimpleName() + " instead.",
                                            z.getType().getLocation());

      return o;
    });
  }

  public DataWeaveObjectReference requireObjectProperty(String propertyName) {
    return getObjectProperty(propertyName).orElseThrow(() ->
        new InvalidConnectorException("A required property '" + propertyName + "' is missing.", lastLocation()));
  }

  /**
   * Recurses through reference types, so an alias that resolves to an object or intersection type
   * still counts as an object.
   */
  private static boolean isObjectType(DWType propertyType) {
    return propertyType instanceof ObjectType
        || propertyType instanceof IntersectionType
        || (propertyType instanceof SimpleReferenceType && isObjectType(TypeUtils.resolveReferenceType(propertyType)));
  }

  public void forEachProperty(BiConsumer<String, DataWeaveReference<?>> code) {
    properties().forEach(e -> code.accept(e.getKey(), e.getValue()));
  }

  /**
   * Keys are turned into names with toString, and a key is kept only if getProperty yields a
   * reference for it.
   */
  public Stream<Map.Entry<String, ? extends DataWeaveReference<?>>> properties() {
    return getValue().keySet().stream()
        .flatMap(o -> getProperty(o.toString())
            .map(p -> Map.entry(o.toString(), p))
            .stream());
  }

  /**
   * Throws NoSuchElementException when the type declares no property with this name.
   */
  public Location getPropertyLocation(String propertyName) {
    return TypeUtils.getObjectProperty(getType(), propertyName)
        .map(p -> p.getKey().getLocation())
        .orElseThrow();
  }

  /**
   * Gathers the type location of every present property, lets InvalidConnectorException choose the
   * last one, and gives null when nothing is found.
   */
  private @Nullable Location lastLocation() {
    return InvalidConnectorException.lastLocation(properties().map(p -> p.getValue().getType().getLocation()).toList())
        .orElse(null);
  }
}
