/*
 * Tests the factory that turns a string literal from DataWeave metadata into a Mule
 * DefaultValueAnnotation. It reuses the shared base tests for the key and for null input, and adds
 * a success case and a wrong-type case.
 */
package com.garletia.connectivity.mule.internal.metadata;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.DefaultValueAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.StringType;

import scala.Option;

public class DefaultValueAnnotationFactoryTest extends TypeAnnotationFactoryTest {

  /**
   * Runs before every test, including the inherited ones, so each test gets a fresh factory.
   */
  @BeforeEach
  public void init() {
    typeAnnotationFactory = new DefaultValueAnnotationFactory();
  }

  @Test
  public void testDefaultValueAnnotationFactory() {
    final String expectedValue = "A test default value description";
    final MetadataValue metadataValue =
        new LiteralMetadataValue(expectedValue,
                                 new StringType(Option.empty()), null);

    // The success path is asserted inline rather than through assertAnnotationFactory, because the
    // resulting annotation is named "default" while the factory key is "defaultValue", and the
    // shared helper requires the two to match.
    final TypeAnnotation typeAnnotation = typeAnnotationFactory.create(metadataValue);

    assertThat(typeAnnotation.getClass(), is(DefaultValueAnnotation.class));
    assertThat(typeAnnotation.getName(), is("default"));
    assertAnnotationValue(typeAnnotation, expectedValue);
  }

  @Test
  public void testAnnotationWithNonStringLiteralType() {
    // The expected text names the runtime class of the rejected value and ends with a newline.
    final String expectedMessage = "The 'default value' metadata was supposed to be a string, but it's "
        + KeyValuePairMetadataValue.class.getSimpleName() + " instead.\n";
    assertAnnotationWithNonStringLiteralType(expectedMessage);
  }

  @Override
  protected void assertAnnotationValue(TypeAnnotation typeAnnotation, Object expectedValue) {
    assertThat(((DefaultValueAnnotation) typeAnnotation).getValue(), is(expectedValue));
  }

  @Override
  protected String getAnnotationKey() {
    return "defaultValue";
  }
}
