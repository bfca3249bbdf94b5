/*
 * Stand-in for the extension host's metadata type model: builder of a type that has only annotations.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

import java.util.Collection;
import java.util.function.BiFunction;

public class SimpleTypeBuilder<T extends MetadataType> extends AbstractBuilder<T, SimpleTypeBuilder<T>> {

  private final BiFunction<MetadataFormat, Collection<TypeAnnotation>, T> factory;

  public SimpleTypeBuilder(MetadataFormat format, BiFunction<MetadataFormat, Collection<TypeAnnotation>, T> factory) {
    super(format);
    this.factory = factory;
  }

  @Override
  public T build() {
    return factory.apply(format, annotations);
  }
}
