/*
 * Base class for the annotation factory tests. Each subclass assigns typeAnnotationFactory in a
 * @BeforeEach method and supplies the expected key and a value check, and JUnit then runs the
 * inherited tests against that factory. The helpers provide the shared success check, comparing
 * class, name and value, and the shared rejection of a key-value pair input.
 */
package com.garletia.connectivity.mule.internal.metadata;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.MetadataValue;

public abstract class TypeAnnotationFactoryTest {

  protected TypeAnnotationFactory typeAnnotationFactory;

  protected abstract String getAnnotationKey();

  protected abstract void assertAnnotationValue(TypeAnnotation typeAnnotation, Object expectedValue);

  @Test
  public void testTypeAnnotationKey() {
    assertThat(typeAnnotationFactory.getKey(), is(getAnnotationKey()));
  }

  @Test
  public void testAnnotationWithNullMetadata() {
    final NullPointerException nullPointerException = Assertions.assertThrows(NullPointerException.class,
                                                                             () -> typeAnnotationFactory.create(null));
    // This text is the JVM's detailed NullPointerException message, so it holds only while the
    // factory calls getClass() on its argument first and that argument is named metadataValue.
    Assertions.assertEquals("Cannot invoke \"Object.getClass()\" because \"metadataValue\" is null",
                            nullPointerException.getMessage());
  }

  protected void assertAnnotationFactory(MetadataValue metadataValue, Object expectedValue,
                                         Class<? extends TypeAnnotation> annotationClass) {
    final TypeAnnotation typeAnnotation = typeAnnotationFactory.create(metadataValue);

    assertThat(typeAnnotation.getClass(), is(annotationClass));
    assertThat(typeAnnotation.getName(), is(getAnnotationKey()));
    assertAnnotationValue(typeAnnotation, expectedValue);
  }

  protected void assertAnnotationWithNonStringLiteralType(String expectedMessage) {
    // A KeyValuePairMetadataValue with null fields is neither a literal nor an array, so each
    // factory tested through this helper must reject it.
    final MetadataValue metadataValue =
        new KeyValuePairMetadataValue("MetadataKey", null, null);

    final InvalidConnectorException invalidConnectorException = Assertions.assertThrows(InvalidConnectorException.class,
                                                                                       () -> typeAnnotationFactory
                                                                                           .create(metadataValue));
    Assertions.assertEquals(expectedMessage, invalidConnectorException.getMessage());
  }
}
