package com.garletia.connectivity.flow.internal.servicemodel.querybuilder;

import static com.garletia.connectivity.flow.internal.servicemodel.querybuilder.QueryBuilderTestUtils.compileScript;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.api.servicemodel.QueryBuilderParameterBinding;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Unit tests for QueryBuilderSupport that focus on parameter handling and FieldSelector utility
 * methods. Tests use inline DataWeave scripts compiled to DWType.
 */
@DisplayName("QueryBuilderSupport")
public class QueryBuilderSupportTest {

  /**
   * setUp() creates a new instance before every test, so no state carries from one test to the
   * next.
   */
  private QueryBuilderSupport queryBuilderSupport;

  @BeforeEach
  void setUp() {
    queryBuilderSupport = new QueryBuilderSupport();
  }

  @Test
  @DisplayName("GIVEN field with @FieldSelector annotation WHEN processing parameter annotations THEN creates correct binding")
  void testProcessParameterAnnotationsWithFieldSelector() {
    // Given: A field with @FieldSelector annotation
    String script = """
            %dw 2.8

            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.fieldSelector")
            annotation FieldSelector(value: {} = {})

            type TestType = {
                projectedFields: @FieldSelector() Array<String>
            }
            ---
            TestType
            """;

    // The script body is the bare type name TestType, so compiling it yields that object type
    // rather than a value.
    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "projectedFields");

    // When: Processing parameter annotations
    QueryBuilderParameterBinding result = queryBuilderSupport.processParameterAnnotations(fieldType);

    // Then: Binding should be created with FieldSelector annotation detected
    assertNotNull(result, "Parameter binding should be created");
    // Both flags are asserted, so a binding that reports itself as both kinds fails this test.
    assertTrue(result.isFieldSelector(), "Should detect FieldSelector annotation");
    assertFalse(result.isFilter(), "Should not detect ResultSetFilter annotation");
  }

  @Test
  @DisplayName("GIVEN field with @ResultSetFilter annotation WHEN processing parameter annotations THEN creates correct binding")
  void testProcessParameterAnnotationsWithResultSetFilter() {
    // Given: A field with @ResultSetFilter annotation
    String script = """
            %dw 2.8

            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.resultSetFilter")
            annotation ResultSetFilter(value: {} = {})

            type TestType = {
                filter: @ResultSetFilter() String
            }
            ---
            TestType
            """;

    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "filter");

    // When: Processing parameter annotations
    QueryBuilderParameterBinding result = queryBuilderSupport.processParameterAnnotations(fieldType);

    // Then: Binding should be created with ResultSetFilter annotation detected
    assertNotNull(result, "Parameter binding should be created");
    // Mirror of the FieldSelector case: the flag expected to be true flips, and the other must
    // stay false.
    assertFalse(result.isFieldSelector(), "Should not detect FieldSelector annotation");
    assertTrue(result.isFilter(), "Should detect ResultSetFilter annotation");
  }

  /**
   * This uses the same script and field as the parameter test. It checks that
   * processPropertyAnnotations sets the same flags for the field.
   */
  @Test
  @DisplayName("GIVEN field with @FieldSelector annotation WHEN processing property annotations THEN creates correct binding")
  void testProcessPropertyAnnotationsWithFieldSelector() {
    // Given: A field with @FieldSelector annotation (for query parameters)
    String script = """
            %dw 2.8

            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.fieldSelector")
            annotation FieldSelector(value: {} = {})

            type TestType = {
                projectedFields: @FieldSelector() Array<String>
            }
            ---
            TestType
            """;

    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "projectedFields");

    // When: Processing property annotations
    QueryBuilderParameterBinding result = queryBuilderSupport.processPropertyAnnotations(fieldType);

    // Then: Binding should be created with FieldSelector annotation detected
    assertNotNull(result, "Property binding should be created");
    assertTrue(result.isFieldSelector(), "Should detect FieldSelector annotation");
    assertFalse(result.isFilter(), "Should not detect ResultSetFilter annotation");
  }

  @Test
  @DisplayName("GIVEN field with @ResultSetFilter annotation WHEN checking isAnnotationResultSetFilter THEN returns true")
  void testIsAnnotationResultSetFilterWithAnnotation() {
    // Given: A field with @ResultSetFilter annotation
    String script = """
            %dw 2.8

            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.resultSetFilter")
            annotation ResultSetFilter(value: {} = {})

            type TestType = {
                filter: @ResultSetFilter() String
            }
            ---
            TestType
            """;

    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "filter");

    // When: Checking if annotation is ResultSetFilter
    boolean result = queryBuilderSupport.isAnnotationResultSetFilter(fieldType);

    // Then: Should detect ResultSetFilter annotation
    assertTrue(result, "Should detect ResultSetFilter annotation");
  }

  /**
   * Control case with no annotation declared at all, so a false result cannot come from a
   * different annotation being present.
   */
  @Test
  @DisplayName("GIVEN field without @ResultSetFilter annotation WHEN checking isAnnotationResultSetFilter THEN returns false")
  void testIsAnnotationResultSetFilterWithoutAnnotation() {
    // Given: A field without @ResultSetFilter annotation
    String script = """
            %dw 2.8

            type TestType = {
                regularField: String
            }
            ---
            TestType
            """;

    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "regularField");

    // When: Checking if annotation is ResultSetFilter
    boolean result = queryBuilderSupport.isAnnotationResultSetFilter(fieldType);

    // Then: Should not detect ResultSetFilter annotation
    assertFalse(result, "Should not detect ResultSetFilter annotation on regular field");
  }

  @Test
  @DisplayName("GIVEN field with @FieldSelector annotation WHEN checking isAnnotationFieldSelector THEN returns true")
  void testIsAnnotationFieldSelectorWithAnnotation() {
    // Given: A field with @FieldSelector annotation
    String script = """
            %dw 2.8

            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.fieldSelector")
            annotation FieldSelector(value: {} = {})

            type TestType = {
                projectedFields: @FieldSelector() Array<String>
            }
            ---
            TestType
            """;

    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "projectedFields");

    // When: Checking if annotation is FieldSelector
    boolean result = queryBuilderSupport.isAnnotationFieldSelector(fieldType);

    // Then: Should detect FieldSelector annotation
    assertTrue(result, "Should detect FieldSelector annotation");
  }

  @Test
  @DisplayName("GIVEN field without @FieldSelector annotation WHEN checking isAnnotationFieldSelector THEN returns false")
  void testIsAnnotationFieldSelectorWithoutAnnotation() {
    // Given: A field without @FieldSelector annotation
    String script = """
            %dw 2.8

            type TestType = {
                regularField: String
            }
            ---
            TestType
            """;

    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "regularField");

    // When: Checking if annotation is FieldSelector
    boolean result = queryBuilderSupport.isAnnotationFieldSelector(fieldType);

    // Then: Should not detect FieldSelector annotation
    assertFalse(result, "Should not detect FieldSelector annotation on regular field");
  }

  /**
   * Both checks take the same null input. A null field must give false rather than throw.
   */
  @Test
  @DisplayName("GIVEN null field type WHEN processing annotations THEN returns false")
  void testAnnotationDetectionWithNullInput() {
    // Given: Null field type
    KeyValuePairType nullFieldType = null;

    // When: Checking if annotation is ResultSetFilter
    boolean resultFilter = queryBuilderSupport.isAnnotationResultSetFilter(nullFieldType);

    // Then: Should return false
    assertFalse(resultFilter, "Should return false for null input");

    // When: Checking if annotation is FieldSelector
    boolean resultFieldSelector = queryBuilderSupport.isAnnotationFieldSelector(nullFieldType);

    // Then: Should return false
    assertFalse(resultFieldSelector, "Should return false for null input");
  }

  @Test
  @DisplayName("GIVEN field with @FieldSelector annotation WHEN making parameter discriminator THEN returns empty list for simple types")
  void testMakeParameterDiscriminatorWithSimpleFieldSelector() {
    // Given: A field with @FieldSelector annotation on simple type
    String script = """
            %dw 2.8

            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.fieldSelector")
            annotation FieldSelector(value: {} = {})

            type TestType = {
                projectedFields: @FieldSelector() Array<String>
            }
            ---
            TestType
            """;

    // An Array<String> field whose elements are plain strings is the simplest FieldSelector case.
    DWType compiledType = compileScript(script);
    KeyValuePairType fieldType = getFieldFromType(compiledType, "projectedFields");

    // When: Making parameter discriminator
    List<String> result = queryBuilderSupport.makeParameterDiscriminator(fieldType);

    // Then: Should return empty list for simple FieldSelector types
    assertNotNull(result, "Result should not be null");
    // Non-null is asserted first, so a null result is reported separately from a non-empty one.
    assertTrue(result.isEmpty(), "Should return empty list for simple FieldSelector types");
  }

  // Helper methods

  private KeyValuePairType getFieldFromType(DWType compiledType, String fieldName) {
    // A non-object type or a missing key throws IllegalArgumentException. That reports the test as
    // an error rather than an assertion failure. The first property with a matching key wins.
    if (compiledType instanceof ObjectType objectType) {
      return Arrays.stream(objectType.getProperties())
          .filter(prop -> fieldName.equals(prop.getKeyName()))
          .findFirst()
          .orElseThrow(
              () ->
                  new IllegalArgumentException("Field '" + fieldName + "' not found in type"));
    }
    throw new IllegalArgumentException("Compiled type is not an ObjectType");
  }
}
