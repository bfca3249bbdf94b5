package com.garletia.connectivity.mule.internal.persistence;

import com.garletia.connectivity.mule.persistence.serialize.ReferenceResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.utils.MetadataTypeUtils;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

/**
 * Visits a {@link MetadataType} and collects the object types (other than unions) it contains.
 * <p>
 * Each object type is registered in an internal map, which can be later retrieved calling
 * {@link CatalogTypeCollector#getCatalog()}. Along with this information users can call
 * {@link CatalogTypeCollector#getIdentifier(ObjectType)} with any {@link ObjectType}, to get the reference index
 * assigned to that type. Types are told apart by the {@link org.mule.metadata.api.annotation.TypeIdAnnotation}
 * value of the type, or by the type identity hashcode.
 */
public class CatalogTypeCollector extends MetadataTypeVisitor implements ReferenceResolver {

  /**
   * Keyed by type id, or by identity hash when there is none; insertion order is the catalog
   * order.
   */
  private final LinkedHashMap<String, ObjectType> registeredTypes = new LinkedHashMap<>();

  /**
   * An id's position here plus one, in hex, is its reference: the 3rd id gives "0x3", the 17th
   * gives "0x11".
   */
  private final List<String> index = new ArrayList<>();

  @Override
  public void visitObject(ObjectType type) {
    String id = createIdentifier(type);
    if (registeredTypes.containsKey(id)) {
      // `type` was visited or is in the process to
      // prevent maxing out the stack
      return;
    }
    // Registering before visiting children stops recursion on self-referencing types and keeps the
    // parent ahead of its children.
    registeredTypes.put(id, type);
    index.add(id);

    // We need to put empty object first so it return the identifier,
    // then we collect subtypes and this object type needs to be before them.
    type.getOpenRestriction().ifPresent(t -> t.accept(this));
    type.getFields().forEach(field -> field.getValue().accept(this));
  }

  @Override
  public void visitArrayType(ArrayType arrayType) {
    arrayType.getType().accept(this);
  }

  @Override
  public void visitFunction(FunctionType functionType) {
    // Reaching a function type anywhere in the tree aborts the visit.
    throw new UnsupportedOperationException("FunctionType is not supported in MetadataType");
  }

  @Override
  public void visitIntersection(IntersectionType intersectionType) {
    intersectionType.getTypes().forEach(t -> t.accept(this));
  }

  @Override
  public void visitUnion(UnionType unionType) {
    unionType.getTypes().forEach(t -> t.accept(this));
  }

  /**
   * Returns a new map keyed by hex reference instead of id, in registration order.
   */
  public Map<String, ObjectType> getCatalog() {
    Map<String, ObjectType> copy = new LinkedHashMap<>(registeredTypes.size());
    List<String> keys = new ArrayList<>(registeredTypes.keySet());

    for (String key : keys) {
      copy.put(referenceIndex(key), registeredTypes.get(key));
    }

    return copy;
  }

  private String referenceIndex(String key) {
    // Start the index at 1, so first catalog entry has 0x01, second has 0x02 and so on
    return "0x" + Integer.toHexString(index.indexOf(key) + 1);
  }

  /**
   * Empty for any type this collector has not visited.
   */
  @Override
  public Optional<String> getIdentifier(ObjectType type) {
    String id = createIdentifier(type);
    return registeredTypes.containsKey(id)
        ? Optional.of(referenceIndex(id))
        : Optional.empty();
  }

  /**
   * Two types without a type id match only if they are the same instance.
   */
  private String createIdentifier(ObjectType type) {
    Optional<String> typeId = MetadataTypeUtils.getTypeId(type);
    return typeId.orElseGet(() -> String.valueOf(System.identityHashCode(type)));
  }
}
