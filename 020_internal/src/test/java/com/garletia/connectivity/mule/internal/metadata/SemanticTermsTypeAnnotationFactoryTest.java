/*
 * Tests the factory that turns an array of string literals in DataWeave metadata into a
 * SemanticTermsTypeAnnotation that holds those strings as a set. It builds on the shared base
 * tests.
 */
package com.garletia.connectivity.mule.internal.metadata;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static scala.collection.JavaConverters.asScalaBuffer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.runtime.extension.api.declaration.type.annotation.SemanticTermsTypeAnnotation;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.StringType;

import scala.Option;

public class SemanticTermsTypeAnnotationFactoryTest extends TypeAnnotationFactoryTest {

  @BeforeEach
  public void init() {
    typeAnnotationFactory = new SemanticTermsTypeAnnotationFactory();
  }

  @Test
  public void testSemanticTermsAnnotationFactory() {
    final List<MetadataValue> metadataValues = new ArrayList<>();
    metadataValues.add(new LiteralMetadataValue("semanticTermV1", new StringType(Option.empty()), null));
    metadataValues.add(new LiteralMetadataValue("semanticTermV2", new StringType(Option.empty()), null));
    // The Java list is wrapped as a Scala buffer because ArrayMetadataValue takes a Scala
    // sequence; the second argument is left null.
    final MetadataValue metadataValue = new ArrayMetadataValue(asScalaBuffer(metadataValues).seq(), null);
    // The expected terms form a set, so the check ignores the order of the array elements.
    final Set<String> semanticValues = new HashSet<>();
    semanticValues.add("semanticTermV1");
    semanticValues.add("semanticTermV2");

    assertAnnotationFactory(metadataValue, semanticValues, SemanticTermsTypeAnnotation.class);
  }

  @Test
  public void testAnnotationWithNonStringLiteralType() {
    // Unlike the string factories, the message says "an array", because this factory accepts an
    // ArrayMetadataValue; a key-value pair is still rejected the same way.
    final String expectedMessage = "The 'semanticTerms' metadata was supposed to be an array, but it's "
        + KeyValuePairMetadataValue.class.getSimpleName() + " instead.\n";
    assertAnnotationWithNonStringLiteralType(expectedMessage);
  }

  @Override
  protected String getAnnotationKey() {
    return "semanticTerms";
  }

  @Override
  protected void assertAnnotationValue(TypeAnnotation typeAnnotation, Object expectedValue) {
    // Ensures callers pass a Set, so the equality below compares sets; with the two terms
    // semanticTermV1 and semanticTermV2, the array order does not matter.
    assertThat(expectedValue, instanceOf(Set.class));
    assertThat(((SemanticTermsTypeAnnotation) typeAnnotation).getSemanticTerms(), is(expectedValue));
  }
}
