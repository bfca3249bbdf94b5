package com.garletia.connectivity.mule.internal.metadata;

import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.asString;

import java.util.function.Function;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.MetadataValue;

/**
 * Creates an annotation from DataWeave metadata whose value is a string literal.
 *
 * <p>Any other value throws {@link com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException},
 * e.g. "The 'label' metadata was supposed to be a string, but it's an array instead."
 */
public abstract class StringTypeAnnotationFactory implements TypeAnnotationFactory {

  private final String key;
  private final String annotationDescription;
  private final Function<String, TypeAnnotation> annotation;

  protected StringTypeAnnotationFactory(String key, String annotationDescription,
                                        Function<String, TypeAnnotation> annotation) {
    this.key = key;
    this.annotationDescription = annotationDescription;
    this.annotation = annotation;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public TypeAnnotation create(MetadataValue metadataValue) {
    return annotation.apply(asString(metadataValue, annotationDescription));
  }
}
