package com.garletia.connectivity.mule.internal.metadata;

import org.mule.metadata.api.annotation.DefaultValueAnnotation;

/**
 * Creates the annotation that records the default value of a type, from the DataWeave metadata {@code defaultValue}.
 */
public class DefaultValueAnnotationFactory extends StringTypeAnnotationFactory {

  public DefaultValueAnnotationFactory() {
    super("defaultValue", "The 'default value' metadata", DefaultValueAnnotation::new);
  }
}
