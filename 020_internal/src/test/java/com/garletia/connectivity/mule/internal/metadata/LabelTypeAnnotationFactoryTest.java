/*
 * Tests the factory that maps a string literal in DataWeave metadata to a Mule LabelAnnotation,
 * through the shared base tests for key, null, success and wrong-type input.
 */
package com.garletia.connectivity.mule.internal.metadata;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.StringType;

import scala.Option;

public class LabelTypeAnnotationFactoryTest extends TypeAnnotationFactoryTest {

  @BeforeEach
  public void init() {
    // Reassigned before every test, so the inherited tests in the base class also run against this
    // factory.
    typeAnnotationFactory = new LabelTypeAnnotationFactory();
  }

  @Test
  public void testLabelAnnotationFactory() {
    final String expectedValue = "A test label description";
    final MetadataValue metadataValue =
        new LiteralMetadataValue(expectedValue,
                                 new StringType(Option.empty()), null);

    assertAnnotationFactory(metadataValue, expectedValue, LabelAnnotation.class);
  }

  @Test
  public void testAnnotationWithNonStringLiteralType() {
    // Only the quoted name 'label' differs from the messages expected for the other string-valued
    // factories.
    final String expectedMessage = "The 'label' metadata was supposed to be a string, but it's "
        + KeyValuePairMetadataValue.class.getSimpleName() + " instead.\n";
    assertAnnotationWithNonStringLiteralType(expectedMessage);
  }

  @Override
  protected void assertAnnotationValue(TypeAnnotation typeAnnotation, Object expectedValue) {
    assertThat(((LabelAnnotation) typeAnnotation).getValue(), is(expectedValue));
  }

  @Override
  protected String getAnnotationKey() {
    // Used both as the expected factory key and as the expected annotation name.
    return "label";
  }
}
