package com.garletia.connectivity.mule.internal.metadata;

import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.asString;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.describeType;
import static java.util.stream.Collectors.toCollection;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.SemanticTermsTypeAnnotation;
import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.ts.MetadataValue;

/**
 * Creates the annotation that records the semantic terms associated with a type.
 *
 * <p>The {@code semanticTerms} annotation value holds the set of semantic terms given by the DataWeave metadata
 * of the same name.
 */
public class SemanticTermsTypeAnnotationFactory implements TypeAnnotationFactory {

  /**
   * Returned by getKey; names the DataWeave metadata whose value this factory turns into the
   * annotation.
   */
  public static final String SEMANTIC_TERMS_ANNOTATION_KEY = "semanticTerms";
  /**
   * Prefix for asSet error messages, giving e.g. "The 'semanticTerms' metadata was supposed to be
   * an array, but it's ... instead."
   */
  public static final String ANNOTATION_DESCRIPTION = "The 'semanticTerms' metadata";

  @Override
  public String getKey() {
    return SEMANTIC_TERMS_ANNOTATION_KEY;
  }

  @Override
  public TypeAnnotation create(MetadataValue metadataValue) {
    // Any value that isn't an array of strings throws InvalidConnectorException here, so no
    // annotation is built from it.
    return new SemanticTermsTypeAnnotation(asSet(metadataValue, ANNOTATION_DESCRIPTION));
  }

  /**
   * Creates a set of strings out of an {@link ArrayMetadataValue}.
   *
   * <p>All the elements in the array must be string metadata values, otherwise this method won't work. If the
   * caller is not sure the {@link DWMetadataValue} passed as argument meets the criteria it's ok to call it since
   * this method throws the appropriate {@link InvalidConnectorException} in such cases.
   *
   * @param metadataValue     an array-based metadata value with string elements only
   * @param errorDescription  a description of what is being transformed, usually an annotation key
   * @return a tree set with the string values of the provided {@link ArrayMetadataValue}
   * @throws InvalidConnectorException if the conditions to use this method are not met
   */
  public static Set<String> asSet(DWMetadataValue metadataValue, String errorDescription) {

    // Rejecting non-arrays first reports the metadata location, rather than failing with a
    // ClassCastException at the cast below.
    if (!(metadataValue instanceof ArrayMetadataValue)) {
      throw new InvalidConnectorException(errorDescription + " was supposed to be an array, but it's "
          + describeType(metadataValue) + " instead.", metadataValue.getLocation());
    }

    // The TreeSet sorts terms and drops duplicates, so ["b", "a", "b"] gives [a, b] and an empty
    // array gives an empty set. A non-string element fails inside asString, with " element"
    // appended to the description.
    return Stream.of(((ArrayMetadataValue) metadataValue).getElements())
        .map(mv -> asString(mv, errorDescription + " element"))
        .collect(toCollection(TreeSet::new));
  }

}
