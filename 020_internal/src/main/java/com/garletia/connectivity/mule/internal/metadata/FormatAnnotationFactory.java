package com.garletia.connectivity.mule.internal.metadata;

import com.garletia.connectivity.mule.persistence.metadata.FormatAnnotation;

/**
 * Creates the annotation that records the format of a type, from the DataWeave metadata {@code format}.
 */
public class FormatAnnotationFactory extends StringTypeAnnotationFactory {

  public FormatAnnotationFactory() {
    super("format", "The 'format' metadata", FormatAnnotation::new);
  }
}
