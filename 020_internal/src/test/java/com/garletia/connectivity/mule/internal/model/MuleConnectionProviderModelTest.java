/*
 * Checks the connection provider builder. A parameterized test leaves out each of the four
 * required fields in turn and expects build to fail with a NullPointerException naming that field.
 * A second test sets all four and checks that the built model returns them, with no test
 * connection and no extensions.
 */
package com.garletia.connectivity.mule.internal.model;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.mule.weave.v2.ts.NullType;

/**
 * Test class for {@link MuleConnectionProviderModel}
 */
public class MuleConnectionProviderModelTest {

  /**
   * Shared input type for both tests; hamcrest's is() compares with equals, so the same instance
   * is set and asserted on.
   */
  private static final TypeModel nullType = new TypeModel.Builder().withDataType(new NullType()).build();

  /**
   * Runs once per name from fieldProvider and sets every field except that one, so one required
   * field stays null, e.g. except = "name" sets only inputType, authenticationType and
   * modelReference.
   */
  @ParameterizedTest
  @MethodSource("fieldProvider")
  public void testMuleConnectionProviderModelBuilderWithout(String except) {
    final MuleConnectionProviderModel.Builder builder = new MuleConnectionProviderModel.Builder();
    // Collected into a Set, so fields are applied in no fixed order; the test therefore also
    // relies on build not depending on setter call order.
    for (String field : fieldProvider().collect(Collectors.toSet())) {
      if (!field.equals(except)) {
        apply(builder, field);
      }
    }
    final NullPointerException exception = assertThrows(NullPointerException.class, builder::build);
    // The message must be the omitted field name followed by " must not be null", e.g.
    // "modelReference must not be null".
    assertThat(exception.getMessage(), is(except + " must not be null"));
  }

  @Test
  public void testConnectionProviderWithNullTestConnection() {
    // Sets all four fields from fieldProvider but no test connection, which the assertions below
    // expect to read back as null.
    final MuleConnectionProviderModel.Builder builder = new MuleConnectionProviderModel.Builder()
        .inputType(nullType)
        .name("connection")
        .withModelReference("model::ref")
        .authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null));

    final MuleConnectionProviderModel muleConnectionProviderModel = builder.build();
    assertNotNull(muleConnectionProviderModel);
    assertNull(muleConnectionProviderModel.getTestConnection());
    // hasExtensions is never set here, so it must default to false.
    assertFalse(muleConnectionProviderModel.getHasExtensions());
    assertThat(muleConnectionProviderModel.getInputType(), is(nullType));
    // The getter returns a wrapper whose get() must yield the string passed to withModelReference.
    assertThat(muleConnectionProviderModel.getModelReference().get(), is("model::ref"));
    assertNotNull(muleConnectionProviderModel.getAuthenticationType());
    assertInstanceOf(HttpAuthenticationType.class, muleConnectionProviderModel.getAuthenticationType());
  }

  /**
   * Each name must have a case in apply and must match the field name in the builder's null-check
   * message, since the expected message is built from it.
   */
  static Stream<String> fieldProvider() {
    return Stream.of("inputType", "authenticationType", "modelReference", "name");
  }

  /**
   * Sets one field by name with a fixed value; an unknown name throws IllegalArgumentException, so
   * a typo in fieldProvider makes the test fail instead of leaving a field unset.
   */
  void apply(MuleConnectionProviderModel.Builder builder, String what) {
    switch (what) {
      case "inputType":
        builder.inputType(nullType);
        break;
      case "authenticationType":
        builder.authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null));
        break;
      case "modelReference":
        builder.withModelReference("modelReference");
        break;
      case "name":
        builder.name("connection");
        break;
      default:
        throw new IllegalArgumentException("Unknown property: " + what);
    }
  }



}
