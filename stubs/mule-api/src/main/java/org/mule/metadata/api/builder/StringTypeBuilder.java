/*
 * Stand-in for the extension host's metadata type model: the builder of a string type.
 */
package org.mule.metadata.api.builder;

import java.util.Arrays;

import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.impl.DefaultStringType;

public class StringTypeBuilder extends AbstractBuilder<StringType, StringTypeBuilder> {

  public StringTypeBuilder(MetadataFormat format) {
    super(format);
  }

  /**
   * Limits the string to the given values.
   */
  public StringTypeBuilder enumOf(String... values) {
    return with(new EnumAnnotation(Arrays.asList(values)));
  }

  @Override
  public StringType build() {
    return new DefaultStringType(format, annotations);
  }
}
