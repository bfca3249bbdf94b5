/*
 * Stand-in for the extension host's metadata type model: builder of an array type.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultArrayType;

public class ArrayTypeBuilder extends AbstractBuilder<ArrayType, ArrayTypeBuilder> {

  private TypeBuilder<?> itemType;

  public ArrayTypeBuilder(MetadataFormat format) {
    super(format);
  }

  public ArrayTypeBuilder of(TypeBuilder<?> itemType) {
    this.itemType = itemType;
    return this;
  }

  public ArrayTypeBuilder of(MetadataType itemType) {
    this.itemType = () -> itemType;
    return this;
  }

  @Override
  public ArrayType build() {
    return new DefaultArrayType(itemType.build(), format, annotations);
  }
}
