/*
 * Stand-in for the extension host's metadata type model: builder of a type made of several types.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CompositeTypeBuilder<T extends MetadataType, B> extends AbstractBuilder<T, B> {

  private final List<MetadataType> types = new ArrayList<>();

  protected CompositeTypeBuilder(MetadataFormat format) {
    super(format);
  }

  @SuppressWarnings("unchecked")
  public B of(TypeBuilder<?> type) {
    return of(type.build());
  }

  @SuppressWarnings("unchecked")
  public B of(MetadataType type) {
    types.add(type);
    return (B) this;
  }

  @Override
  public T build() {
    return create(types, format, annotations);
  }

  protected abstract T create(List<MetadataType> types, MetadataFormat format, Collection<TypeAnnotation> annotations);
}
