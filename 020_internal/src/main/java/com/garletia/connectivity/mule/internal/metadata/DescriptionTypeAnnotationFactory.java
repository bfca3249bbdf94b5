package com.garletia.connectivity.mule.internal.metadata;

import org.mule.metadata.api.annotation.DescriptionAnnotation;

/**
 * Creates the annotation that records the description of a type, from the DataWeave metadata {@code description}.
 */
public class DescriptionTypeAnnotationFactory extends StringTypeAnnotationFactory {

  public DescriptionTypeAnnotationFactory() {
    super("description", "The 'description' metadata", DescriptionAnnotation::new);
  }
}
