/*
 * Stand-in for the extension host's metadata type model: the builder of a number type.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.annotation.IntAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.impl.DefaultNumberType;

public class NumberTypeBuilder extends AbstractBuilder<NumberType, NumberTypeBuilder> {

  public NumberTypeBuilder(MetadataFormat format) {
    super(format);
  }

  /**
   * Limits the number to integers.
   */
  public NumberTypeBuilder integer() {
    return with(new IntAnnotation());
  }

  @Override
  public NumberType build() {
    return new DefaultNumberType(format, annotations);
  }
}
