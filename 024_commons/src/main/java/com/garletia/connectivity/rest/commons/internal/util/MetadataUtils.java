/*
 * Finds, inside a possibly nested metadata type, the type that carries a "customFieldLocation"
 * format property. A visitor walks the type, descending into array item types and into union and
 * intersection members, and records the annotated type in a holder it shares with the enclosing
 * method. Code inside the anonymous visitor can only capture effectively final locals, so it uses
 * a mutable holder to hand its result back. LocationType is consumed by schema inference to choose
 * between an array and its item type.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import java.util.Optional;

import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

/**
 * Internal utilities related with managing {@link MetadataType} objects.
 */
public class MetadataUtils {

  public static enum LocationType {
    ITEM, ARRAY
  }

  /**
   * A mutable single-value box. Visitors and lambdas use it to write a result into a local that
   * they cannot reassign.
   */
  public static class ObjectHolder<T> {

    private T obj;

    public ObjectHolder(T obj) {
      super();
      this.obj = obj;
    }

    public T get() {
      return this.obj;
    }

    public void set(T obj) {
      this.obj = obj;
    }
  }

  /**
   * Searches the object nested in the provided {@link MetadataType} that holds the declared {@code customFieldLocation} in the
   * {@link MetadataFormatPropertiesAnnotation}.
   * 
   * @param objectMetadataType the type to search
   * @return The metadata type annotated with {@code customFieldLocation}, if any
   */
  public static Optional<MetadataType> findObjectLocation(final MetadataType objectMetadataType) {
    final ObjectHolder<MetadataType> objectHolder = new ObjectHolder<MetadataType>(null);
    objectMetadataType.accept(new MetadataTypeVisitor() {

      protected void defaultVisit(MetadataType metadataType) {
        processLocation(metadataType);
      }

      private void processLocation(MetadataType metadataType) {
        String location = getCustomFieldLocation(metadataType);
        if (location != null) {
          // A second annotated type with a different location throws. For example, "a" followed by
          // "b" fails, while "a" followed by "a" again simply moves the holder to the later type.
          if (overrideLocation(location)) {
            throw new IllegalStateException(
                                            String
                                                .format("Attempt to override location [%s] with [%s].", getLocation().get(),
                                                        location));
          }
          setLocation(metadataType);
        }
      }

      private boolean overrideLocation(String location) {
        return getLocation().isPresent()
            && !location.equals(getCustomFieldLocation(getLocation().get()));
      }

      private Optional<MetadataType> getLocation() {
        return Optional.ofNullable(objectHolder.get());
      }

      private void setLocation(MetadataType metadataType) {
        objectHolder.set(metadataType);
      }

      @Override
      public void visitIntersection(IntersectionType intersectionType) {
        super.visitIntersection(intersectionType);
        if (!getLocation().isPresent()) {
          // Members are visited only while nothing has been recorded, so once a location is found
          // the search stops widening at unions and intersections.
          intersectionType.getTypes().forEach(t -> t.accept(this));
        }
      }

      @Override
      public void visitUnion(UnionType unionType) {
        super.visitUnion(unionType);
        if (!getLocation().isPresent()) {
          unionType.getTypes().forEach(t -> t.accept(this));
        }
      }

      @Override
      public void visitArrayType(ArrayType arrayType) {
        super.visitArrayType(arrayType);
        // Item types are visited whether or not a location is already recorded, so a conflicting
        // annotation inside an array still triggers the exception.
        arrayType.getType().accept(this);
      }
    });
    // Empty when no visited type carries the property.
    return Optional.ofNullable(objectHolder.get());
  }

  private static String getCustomFieldLocation(MetadataType metadataType) {
    return metadataType
        .getAnnotation(MetadataFormatPropertiesAnnotation.class)
        .map(MetadataFormatPropertiesAnnotation::getValue)
        .map(properties -> properties.get("customFieldLocation"))
        .orElse(null);
  }
}
