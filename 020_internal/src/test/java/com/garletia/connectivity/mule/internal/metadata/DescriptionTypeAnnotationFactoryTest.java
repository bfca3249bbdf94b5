/*
 * Tests the factory that maps a string literal in DataWeave metadata to a Mule
 * DescriptionAnnotation, plugging it into the shared base tests for key, null input, success and
 * wrong-type input.
 */
package com.garletia.connectivity.mule.internal.metadata;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.DescriptionAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.StringType;

import scala.Option;

public class DescriptionTypeAnnotationFactoryTest extends TypeAnnotationFactoryTest {

  @BeforeEach
  public void init() {
    typeAnnotationFactory = new DescriptionTypeAnnotationFactory();
  }

  @Test
  public void testDescriptionAnnotationFactory() {
    final String expectedValue = "A test description";
    // The value's type is a StringType built with an empty Option, which is the shape the factory
    // accepts as a string literal.
    final MetadataValue metadataValue =
        new LiteralMetadataValue(expectedValue,
                                 new StringType(Option.empty()), null);

    // The helper checks the annotation class, then that its name equals the key "description",
    // then its value through assertAnnotationValue.
    assertAnnotationFactory(metadataValue, expectedValue, DescriptionAnnotation.class);
  }

  @Test
  public void testAnnotationWithNonStringLiteralType() {
    final String expectedMessage = "The 'description' metadata was supposed to be a string, but it's "
        + KeyValuePairMetadataValue.class.getSimpleName() + " instead.\n";
    assertAnnotationWithNonStringLiteralType(expectedMessage);
  }

  @Override
  protected void assertAnnotationValue(TypeAnnotation typeAnnotation, Object expectedValue) {
    // The cast relies on assertAnnotationFactory having checked the class first; called on any
    // other annotation type it would throw ClassCastException.
    assertThat(((DescriptionAnnotation) typeAnnotation).getValue(), is(expectedValue));
  }

  @Override
  protected String getAnnotationKey() {
    return "description";
  }
}
