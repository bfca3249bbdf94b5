/*
 * Stand-in for the extension host's metadata type model: the builder of the type of any value.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.impl.DefaultAnyType;

public class AnyTypeBuilder extends AbstractBuilder<AnyType, AnyTypeBuilder> {

  public AnyTypeBuilder(MetadataFormat format) {
    super(format);
  }

  @Override
  public AnyType build() {
    return new DefaultAnyType(format, annotations);
  }
}
