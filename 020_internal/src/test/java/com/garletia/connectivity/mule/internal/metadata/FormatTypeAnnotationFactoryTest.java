/*
 * Tests the factory that turns a string literal in DataWeave metadata into the project's own
 * FormatAnnotation, using the shared base for key, null, success and wrong-type checks.
 */
package com.garletia.connectivity.mule.internal.metadata;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import com.garletia.connectivity.mule.persistence.metadata.FormatAnnotation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.StringType;

import scala.Option;

public class FormatTypeAnnotationFactoryTest extends TypeAnnotationFactoryTest {

  @BeforeEach
  public void init() {
    typeAnnotationFactory = new FormatAnnotationFactory();
  }

  @Test
  public void testFormatAnnotationFactory() {
    // A format name such as int32 must come through unchanged as the annotation value.
    final String expectedValue = "int32";
    final MetadataValue metadataValue =
        new LiteralMetadataValue(expectedValue,
                                 new StringType(Option.empty()), null);

    assertAnnotationFactory(metadataValue, expectedValue, FormatAnnotation.class);
  }

  @Test
  public void testAnnotationWithNonStringLiteralType() {
    final String expectedMessage = "The 'format' metadata was supposed to be a string, but it's "
        + KeyValuePairMetadataValue.class.getSimpleName() + " instead.\n";
    // Passing a key-value pair instead of a literal must raise InvalidConnectorException with
    // exactly this text, including the trailing newline.
    assertAnnotationWithNonStringLiteralType(expectedMessage);
  }

  @Override
  protected void assertAnnotationValue(TypeAnnotation typeAnnotation, Object expectedValue) {
    assertThat(((FormatAnnotation) typeAnnotation).getValue(), is(expectedValue));
  }

  @Override
  protected String getAnnotationKey() {
    // This must equal both the factory key and the annotation name, since assertAnnotationFactory
    // compares each of them with it.
    return "format";
  }
}
