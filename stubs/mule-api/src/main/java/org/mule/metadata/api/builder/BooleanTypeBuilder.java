/*
 * Stand-in for the extension host's metadata type model: the builder of a boolean type.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.impl.DefaultBooleanType;

public class BooleanTypeBuilder extends AbstractBuilder<BooleanType, BooleanTypeBuilder> {

  public BooleanTypeBuilder(MetadataFormat format) {
    super(format);
  }

  @Override
  public BooleanType build() {
    return new DefaultBooleanType(format, annotations);
  }
}
