package com.garletia.connectivity.mule.internal.metadata;

import org.mule.metadata.api.annotation.LabelAnnotation;

/**
 * Creates the annotation that records the label of a type, from the DataWeave metadata {@code label}.
 */
public class LabelTypeAnnotationFactory extends StringTypeAnnotationFactory {

  public LabelTypeAnnotationFactory() {
    super("label", "The 'label' metadata", LabelAnnotation::new);
  }
}
