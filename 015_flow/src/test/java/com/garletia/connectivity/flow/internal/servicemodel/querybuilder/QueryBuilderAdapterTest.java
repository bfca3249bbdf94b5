/*
 * Exercises QueryBuilderAdapter's static adapt methods by compiling DW type scripts into DWType
 * values and wrapping them in Mockito mocks of FlowOperationModel or TriggerModel. Each test then
 * inspects the adapted model's input type. Each nested group has its own private mock factory, so
 * what a test may rely on depends on which members that group stubs. Assertions check three
 * things: whether FlowMetadataUtils reports the input as a query builder, the per-field metadata
 * given as JSON and checked by ObjectMetadataAssertion, and substrings of the type as written out
 * by a type catalog. Error cases cover the utility-class constructor, a null operation and an
 * orderBy union with too many members.
 */
package com.garletia.connectivity.flow.internal.servicemodel.querybuilder;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.NavigableMap;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * The outer class holds only the constructor check. The adapter cases live in nested classes that
 * JUnit runs as inner test containers.
 */
public class QueryBuilderAdapterTest  {

    /**
     * Verifies that the private no-argument constructor refuses to run, so the adapter can only be
     * used through its static methods.
     */
    @Test
    @DisplayName("Ensures QueryBuilderAdapter class can not be instantiated")
    void testQueryBuilderAdapterInstantiationFails() throws NoSuchMethodException {
        // getDeclaredConstructor finds the constructor even though it is private. If no
        // no-argument constructor exists, the lookup throws NoSuchMethodException, which the
        // method signature lets surface as a test error.
        Constructor<QueryBuilderAdapter> constructor = QueryBuilderAdapter.class.getDeclaredConstructor();
        // Without setAccessible, newInstance on a private constructor would throw
        // IllegalAccessException, whose cause is null. The assertions below would then fail for
        // the wrong reason.
        constructor.setAccessible(true);

        try {
            // Reflection wraps any exception thrown inside the constructor body in an
            // InvocationTargetException, so the exception under test is the cause of the caught
            // one.
            constructor.newInstance();
            // fail throws an AssertionFailedError, which is an Error and not an Exception. The
            // catch block below therefore does not swallow it if the constructor unexpectedly
            // succeeds.
            fail("Expected UnsupportedOperationException");
        } catch (Exception e) {
            // On the expected path, e is the InvocationTargetException and cause is what the
            // constructor threw. Both its type and its exact message are pinned.
            Throwable cause = e.getCause();
            assertInstanceOf(UnsupportedOperationException.class, cause);
            assertEquals("This is a utility class and cannot be instantiated", cause.getMessage());
        }
    }

    /**
     * Runs adapt(FlowOperationModel) on full, minimal, plain and malformed query-builder inputs,
     * using a mock whose input type is the compiled script.
     */
    @Nested
    @DisplayName("Operation Model Adaptation")
    public class OperationModelAdaptation {

        /**
         * Full shape: objectType, a field selector, a result-set filter and a discriminated
         * orderBy union of an unsorted variant and a sorted variant.
         */
        @Test
        @DisplayName("GIVEN OperationModel with @QueryBuilder annotation WHEN adapted THEN preserves QueryBuilder metadata")
        public void testAdaptOperationWithFullQueryBuilder() {
            // The orderBy union is told apart by the literal kind field, NOT_SORTED or SORTED. The
            // sorted variant joins the SORTED marker with an array of field/order pairs. The
            // Discriminator names kind as the key and NOT_SORTED as the default selection, and
            // FieldOrder tags the field for the adapter.
            final String script = """
                    %dw 2.8

                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "discriminator")
                    annotation Discriminator(value: { key: String, defaultSelection?: String })
                        
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldOrder")
                    annotation FieldOrder(value: {} = {})
                    
                    type QueryFieldNoOrder = {|
                        kind: "NOT_SORTED"
                    |}
                    
                    type QueryOrder = "ASC" | "DESC"
                    
                    type QueryFieldOrder = {|
                        kind: "SORTED"
                    |}
                    
                    type QueryFieldOrderPair<F <: String> = {|
                       field: F,
                       order: QueryOrder
                    |}
                    
                    type QueryManyFieldsManySortingOrder<F <: String> = QueryFieldOrder & {|
                        fields: Array<QueryFieldOrderPair<F>>
                    |}
                    
                    type QueryBuilderOperation = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() Array<String>,
                        filter: @ResultSetFilter() String,
                        orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>
                    }
                    ---
                    QueryBuilderOperation
                    """;
            // compileScript turns the type expression after the script's separator into the DWType
            // that the mock returns from getInputType().getDataType().
            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final FlowOperationModel originalOperation = createMockOperationModel(compiledType);

            // adapt receives a FlowOperationModel, but the result is read through the
            // OperationModel interface, which is all the assertions below need.
            final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

            assertNotNull(adaptedOperation, "Adapted operation should not be null");

            // The check runs on the adapted input type, so the adapter has to carry the
            // flow.queryBuilder marker over to the type it produces.
            assertTrue(FlowMetadataUtils.isQueryBuilder(adaptedOperation.getInputType().getDataType()), "Adapted operation should maintain QueryBuilder annotation");
            // The display name comes from the mock's stub, so this asserts that the adapter copies
            // it from the source model.
            assertEquals("Query Builder", adaptedOperation.getDisplayName(), "Display name should be preserved");

            // Expected per-field metadata. The selector gains a valueProvider entry naming
            // fieldsValueProvider, with objectType bound to the /objectType path. The selector and
            // filter are reported as ProjectedFieldsType and QueryResultSetFilter. orderBy is
            // reported as QueryManyFieldsManySortingOrder, the sorted member of the two-member
            // union.
            final String expectedMetadata = """
            {
              "projectedFields": {
                "metadata": [
                  "flow.fieldSelector",
                  "valueProvider"
                ],
                "valueProvider": {
                  "name": "fieldsValueProvider",
                  "arguments": { "objectType": "/objectType" }
                },
                "type": "ProjectedFieldsType"
              },
              "filter": {
                "metadata": [
                  "flow.resultSetFilter"
                ],
                "type": "QueryResultSetFilter"
              },
              "orderBy": {
                "type": "QueryManyFieldsManySortingOrder",
                "metadata": [
                  "flow.fieldOrder"
                ]
              }
            }""";
            // objectType has no entry in the JSON. How strictly fields or metadata missing from
            // the JSON are compared is decided by ObjectMetadataAssertion.
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, adaptedOperation.getInputType().getDataType());
        }

        /**
         * Minimal shape with no filter and no orderBy. Only the query-builder marker on the result
         * is checked.
         */
        @Test
        @DisplayName("GIVEN OperationModel with minimal @QueryBuilder WHEN adapted THEN creates valid component structure")
        public void testAdaptOperationWithMinimalQueryBuilder() {
            // Declares only the QueryBuilder and FieldSelector annotations, so the compiled type
            // carries no result-set filter metadata anywhere.
            final String script = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    type MinimalQueryBuilder = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() Array<String>
                    }
                    ---
                    MinimalQueryBuilder
                    """;
            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final FlowOperationModel originalOperation = createMockOperationModel(compiledType);

            // The result is held as FlowOperationModel here, which shows that adapt on a
            // FlowOperationModel returns that same type.
            final FlowOperationModel result = QueryBuilderAdapter.adapt(originalOperation);

            assertNotNull(result, "Adapted operation should not be null");
            assertTrue(FlowMetadataUtils.isQueryBuilder(result.getInputType().getDataType()), "Should be detected as QueryBuilder");
        }

        /**
         * A plain object type with no query-builder annotations should come back without the
         * marker but still carry the mock's display name.
         */
        @Test
        @DisplayName("GIVEN regular OperationModel without @QueryBuilder WHEN adapted THEN passes through unchanged")
        public void testAdaptRegularOperation() {
            // Neither field is annotated, so the adapter has nothing to infer a query builder
            // from.
            final String script = """
                    %dw 2.8
                    
                    type RegularOperation = {
                        entityType: String,
                        data: Object
                    }
                    ---
                    RegularOperation
                    """;
            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final FlowOperationModel originalOperation = createMockOperationModel(compiledType);

            final OperationModel result = QueryBuilderAdapter.adapt(originalOperation);

            assertNotNull(result, "Result should not be null");

            // With no FieldSelector or ResultSetFilter present, nothing should make the adapter
            // add the marker. This differs from the trigger cases, where those property
            // annotations alone are enough to get it.
            assertFalse(FlowMetadataUtils.isQueryBuilder(result.getInputType().getDataType()), "Should not be detected as QueryBuilder");
            assertEquals("Query Builder", result.getDisplayName(), "Display name should be preserved even for non-QB operations");
        }

        /**
         * Same schema as the full case except that orderBy has a third member, QueryFieldOrder,
         * which the adapter must reject.
         */
        @Test
        @DisplayName("GIVEN regular OperationModel with @QueryBuilder and three options for orderBy field WHEN adapted THEN throws error")
        public void testAdaptOperationWithOrderByUsingMoreThanTwoOptions() {
            // The extra union member is the bare SORTED marker type. That gives a three-member
            // union under the Discriminator and FieldOrder annotations.
            final String script = """
                    %dw 2.8

                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "discriminator")
                    annotation Discriminator(value: { key: String, defaultSelection?: String })

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldOrder")
                    annotation FieldOrder(value: {} = {})

                    type QueryFieldNoOrder = {|
                        kind: "NOT_SORTED"
                    |}

                    type QueryOrder = "ASC" | "DESC"

                    type QueryFieldOrder = {|
                        kind: "SORTED"
                    |}

                    type QueryFieldOrderPair<F <: String> = {|
                       field: F,
                       order: QueryOrder
                    |}

                    type QueryManyFieldsManySortingOrder<F <: String> = QueryFieldOrder & {|
                        fields: Array<QueryFieldOrderPair<F>>
                    |}

                    type QueryBuilderOperation = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() Array<String>,
                        filter: @ResultSetFilter() String,
                        orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String> | QueryFieldOrder
                    }
                    ---
                    QueryBuilderOperation
                    """;
            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final FlowOperationModel originalOperation = createMockOperationModel(compiledType);

            // The expected failure is an exception whose own message states the rule and whose
            // cause is an IllegalArgumentException. The validation error is therefore wrapped
            // before it leaves adapt.
            try {
                QueryBuilderAdapter.adapt(originalOperation);
                // As in the constructor test, fail raises an Error, which the catch of Exception
                // below does not intercept.
                fail("Expected IllegalArgumentException");
            } catch (Exception e) {
                // Both checks must hold. A bare IllegalArgumentException with no cause would fail
                // this one, because getCause would return null.
                assertInstanceOf(IllegalArgumentException.class, e.getCause());
                // The exact text ties the limit to two union members: the two-member orderBy in
                // the full case passes, and the three-member one here fails.
                assertEquals("Invalid orderBy field structure: expected UnionType with only 2 elements", e.getMessage());
            }
        }

        /**
         * Builds a FlowOperationModel mock whose input type model returns the given DWType. Output
         * and error types are further mocks, so the adapter reads non-null models for them.
         */
        private FlowOperationModel createMockOperationModel(final DWType inputType) {
            final FlowOperationModel operation = mock(FlowOperationModel.class);
            final TypeModel inputTypeModel = mock(TypeModel.class);
            final TypeModel outputTypeModel = mock(TypeModel.class);
            final ObjectType outputType = mock(ObjectType.class);
            // The version map is itself a mock, so any call on it returns Mockito defaults, such
            // as null or false, unless stubbed.
            final NavigableMap<Integer, FlowOperationModel> versions = mock(NavigableMap.class);

            // Links the compiled type to the input type model; the operation mock hands that model
            // out from getInputType below.
            when(inputTypeModel.getDataType()).thenReturn(inputType);
            when(outputTypeModel.getDataType()).thenReturn(outputType);
            when(operation.getErrorOutputType()).thenReturn(mock(TypeModel.class));
            when(operation.getInputType()).thenReturn(inputTypeModel);
            when(operation.getOutputType()).thenReturn(outputTypeModel);
            when(operation.getName()).thenReturn("query");
            when(operation.getDisplayName()).thenReturn("Query Builder");
            // getVersions returns the mocked map rather than null.
            when(operation.getVersions()).thenReturn(versions);
            // isBase is stubbed to true so that a copied flag can be checked. Unstubbed boolean
            // members of a mock default to false.
            when(operation.isBase()).thenReturn(true);

            return operation;
        }
    }

    /**
     * Runs adapt(TriggerModel), including a trigger whose input lacks the QueryBuilder annotation
     * but carries FieldSelector and ResultSetFilter.
     */
    @Nested
    @DisplayName("Trigger Model Adaptation")
    public class TriggerModelAdaptation {

        /**
         * Trigger counterpart of the full operation case, with the same schema and the same
         * expected metadata.
         */
        @Test
        @DisplayName("GIVEN TriggerModel with @QueryBuilder annotation WHEN adapted THEN preserves QueryBuilder metadata")
        public void testAdaptTriggerWithQueryBuilder() {
            // Same annotations and orderBy union as the full operation script, declared under a
            // trigger type name.
            final String script = """
                    %dw 2.8

                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "discriminator")
                    annotation Discriminator(value: { key: String, defaultSelection?: String })

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldOrder")
                    annotation FieldOrder(value: {} = {})

                    type QueryFieldNoOrder = {|
                        kind: "NOT_SORTED"
                    |}

                    type QueryOrder = "ASC" | "DESC"

                    type QueryFieldOrder = {|
                        kind: "SORTED"
                    |}

                    type QueryFieldOrderPair<F <: String> = {|
                       field: F,
                       order: QueryOrder
                    |}

                    type QueryManyFieldsManySortingOrder<F <: String> = QueryFieldOrder & {|
                        fields: Array<QueryFieldOrderPair<F>>
                    |}

                    type QueryBuilderTrigger = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() Array<String>,
                        filter: @ResultSetFilter() String,
                        orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>
                    }
                    ---
                    QueryBuilderTrigger
                    """;

            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final TriggerModel originalTrigger = createMockTriggerModel(compiledType);

            // The static type of originalTrigger selects adapt(TriggerModel), and the result comes
            // back typed as TriggerModel.
            final TriggerModel result = QueryBuilderAdapter.adapt(originalTrigger);

            assertNotNull(result, "Adapted trigger should not be null");
            assertTrue(FlowMetadataUtils.isQueryBuilder(result.getInputType().getDataType()),"Adapted trigger should maintain QueryBuilder annotation");

            // Matches the operation expectations exactly, so the trigger path must rewrite fields
            // the same way: the selector with fieldsValueProvider, the filter as
            // QueryResultSetFilter and orderBy as its sorted variant.
            final String expectedMetadata = """
                {
                  "projectedFields": {
                    "metadata": [
                      "flow.fieldSelector",
                      "valueProvider"
                    ],
                    "valueProvider": {
                      "name": "fieldsValueProvider",
                      "arguments": { "objectType": "/objectType" }
                    },
                    "type": "ProjectedFieldsType"
                  },
                  "filter": {
                    "metadata": [
                      "flow.resultSetFilter"
                    ],
                    "type": "QueryResultSetFilter"
                  },
                  "orderBy": {
                    "type": "QueryManyFieldsManySortingOrder",
                    "metadata": [
                      "flow.fieldOrder"
                    ]
                  }
                }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, result.getInputType().getDataType());
        }

        /**
         * The input has FieldSelector and ResultSetFilter on properties, but no QueryBuilder
         * annotation on the type and no objectType field.
         */
        @Test
        @DisplayName("GIVEN TriggerModel with property-level QB annotations WHEN adapted THEN processes individual properties")
        public void testAdaptTriggerWithPropertyLevelAnnotations() {
            // Only the two property annotations are declared. The object is named by entityType,
            // yet the expected value-provider argument below still points at /objectType.
            final String script = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})
                    
                    type TriggerWithPropertyAnnotations = {
                        entityType: String,
                        projectedFields: @FieldSelector() Array<String>,
                        filter: @ResultSetFilter() String
                    }
                    ---
                    TriggerWithPropertyAnnotations
                    """;
            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final TriggerModel originalTrigger = createMockTriggerModel(compiledType);

            final TriggerModel result = QueryBuilderAdapter.adapt(originalTrigger);

            assertNotNull(result, "Result should not be null");
            // The source type has no QueryBuilder annotation. For this check to pass, the adapter
            // must add the marker based on the property-level annotations.
            assertTrue(FlowMetadataUtils.isQueryBuilder(result.getInputType().getDataType()), "Should be detected as QueryBuilder because adapter adds the annotation when both FieldSelector and ResultSetFilter are present");

            // The expectation describes only projectedFields and filter. entityType has no entry.
            final String expectedMetadata = """
                {
                  "projectedFields": {
                    "metadata": [
                      "flow.fieldSelector",
                      "valueProvider"
                    ],
                    "valueProvider": {
                      "name": "fieldsValueProvider",
                      "arguments": { "objectType": "/objectType" }
                    },
                    "type": "ProjectedFieldsType"
                  },
                  "filter": {
                    "metadata": [
                      "flow.resultSetFilter"
                    ],
                    "type": "QueryResultSetFilter"
                  }
                }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, result.getInputType().getDataType());

        }

        /**
         * Repeats the previous trigger case, holding the transformed type in a variable for the
         * marker and metadata checks.
         */
        @Test
        @DisplayName("GIVEN trigger with FieldSelector and ResultSetFilter WHEN adapted THEN adds QueryBuilder annotation")
        public void testTriggerTransformationWithAddedQueryBuilder() {
            // No QueryBuilder annotation is declared at all, so the marker checked below cannot
            // come from the script.
            final String inputScript = """
                %dw 2.8

                @AnnotationTarget(targets = ["TypeExpression"])
                @Metadata(key = "flow.fieldSelector")
                annotation FieldSelector(value: {} = {})

                @AnnotationTarget(targets = ["TypeExpression"])
                @Metadata(key = "flow.resultSetFilter")
                annotation ResultSetFilter(value: {} = {})

                type TriggerWithAnnotations = {
                    entityType: String,
                    projectedFields: @FieldSelector() Array<String>,
                    filter: @ResultSetFilter() String
                }
                ---
                TriggerWithAnnotations
                """;

            final DWType inputType = QueryBuilderTestUtils.compileScript(inputScript);
            final TriggerModel originalTrigger = createMockTriggerModel(inputType);

            // The compiled input carries no marker, so a passing marker check can only come from
            // the input type that adapt produces.
            final TriggerModel adaptedTrigger = QueryBuilderAdapter.adapt(originalTrigger);

            final DWType actualTransformedType = adaptedTrigger.getInputType().getDataType();
            assertTrue(FlowMetadataUtils.isQueryBuilder(actualTransformedType), "Trigger should have QueryBuilder annotation added automatically");

            final String expectedMetadata = """
                {
                  "projectedFields": {
                    "metadata": [
                      "flow.fieldSelector",
                      "valueProvider"
                    ],
                    "valueProvider": {
                      "name": "fieldsValueProvider",
                      "arguments": { "objectType": "/objectType" }
                    },
                    "type": "ProjectedFieldsType"
                  },
                  "filter": {
                    "metadata": [
                      "flow.resultSetFilter"
                    ],
                    "type": "QueryResultSetFilter"
                  }
                }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, actualTransformedType);
        }

        /**
         * Trigger mock factory. Beyond what the operation mocks stub, it stubs resolved providers
         * as empty maps and order as ASC.
         */
        private TriggerModel createMockTriggerModel(final DWType inputType) {
            final TriggerModel trigger = mock(TriggerModel.class);
            final TypeModel inputTypeModel = mock(TypeModel.class);
            final TypeModel outputTypeModel = mock(TypeModel.class);
            final ObjectType outputType = mock(ObjectType.class);
            final NavigableMap<Integer, TriggerModel> versions = mock(NavigableMap.class);

            when(inputTypeModel.getDataType()).thenReturn(inputType);
            when(outputTypeModel.getDataType()).thenReturn(outputType);
            when(trigger.getInputType()).thenReturn(inputTypeModel);
            when(trigger.getOutputType()).thenReturn(outputTypeModel);
            when(trigger.getErrorOutputType()).thenReturn(mock(TypeModel.class));
            when(trigger.getName()).thenReturn("query");
            when(trigger.getDisplayName()).thenReturn("Query Builder");
            // doReturn stubs without the compile-time check that when(...).thenReturn applies to
            // the generic return type, which lets the mocked map be returned here.
            doReturn(versions).when(trigger).getVersions();
            when(trigger.isBase()).thenReturn(true);
            // Map.of() gives an immutable empty map, so the adapter sees no previously resolved
            // providers on input or output.
            when(trigger.getInputResolvedProviders()).thenReturn(java.util.Map.of());
            when(trigger.getOutputResolvedProviders()).thenReturn(java.util.Map.of());
            // No assertion reads order back. The stub only makes sure the adapter gets a non-null
            // value if it reads this member.
            when(trigger.order()).thenReturn("ASC");

            return trigger;
        }
    }

    /**
     * Checks the structure of the adapted input type, and that the name, display name and base
     * flag are copied from the mock.
     */
    @Nested
    @DisplayName("Input Type Creation")
    public class InputTypeCreation {

        /**
         * Standard three-field query builder without orderBy. It is expected to gain the
         * selector's value provider and both rewritten type names.
         */
        @Test
        @DisplayName("GIVEN QueryBuilder operation with standard fields WHEN adapted THEN creates proper input structure")
        public void testAdaptOperationWithStandardFields() {
            final String script = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})

                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})

                    type StandardQueryBuilder = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() Array<String>,
                        filter: @ResultSetFilter() String
                    }
                    ---
                    StandardQueryBuilder
                    """;
            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final FlowOperationModel originalOperation = createMockOperationModel(compiledType);

            final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

            assertNotNull(adaptedOperation, "Adapted operation should not be null");
            assertNotNull(adaptedOperation.getInputType(), "Input type should be preserved");

            assertTrue(FlowMetadataUtils.isQueryBuilder(adaptedOperation.getInputType().getDataType()),  "Adapted operation should maintain QueryBuilder annotation");


            // Reads the adapted type once and reuses it for the metadata comparison.
            DWType adaptedInputType = adaptedOperation.getInputType().getDataType();
            // The same selector and filter expectations as in the full case, without the orderBy
            // entry, since this schema has no orderBy field.
            final String expectedMetadataStructure = """
            {
              "projectedFields": {
                "metadata": [
                  "flow.fieldSelector",
                  "valueProvider"
                ],
                "valueProvider": {
                  "name": "fieldsValueProvider",
                  "arguments": { "objectType": "/objectType" }
                },
                "type": "ProjectedFieldsType"
              },
              "filter": {
                "metadata": [
                  "flow.resultSetFilter"
                ],
                "type": "QueryResultSetFilter"
              }
            }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadataStructure, adaptedInputType);


            // Name, display name and base flag all come from stubs (query, Query Builder, true),
            // so these checks confirm the adapter copies them from the source model.
            assertEquals("query", adaptedOperation.getName(), "Operation name should be preserved");
            assertEquals("Query Builder", adaptedOperation.getDisplayName(), "Display name should be preserved");
            assertTrue(adaptedOperation.isBase(), "Base operation flag should be preserved");
        }

        /**
         * Same annotations as the standard case, but on fields named entityType, recordFields and
         * recordFilter. This shows the adapter locates fields by annotation rather than by name.
         */
        @Test
        @DisplayName("GIVEN QueryBuilder operation with custom field names WHEN adapted THEN preserves field names")
        public void testCustomFieldNamesTransformation() {
            // The QueryBuilder marker is present, but no field is called objectType,
            // projectedFields or filter.
            final String inputScript = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})
                    
                    type CustomQueryBuilder = @QueryBuilder() {
                        entityType: String,
                        recordFields: @FieldSelector() Array<String>,
                        recordFilter: @ResultSetFilter() String
                    }
                    ---
                    CustomQueryBuilder
                    """;

            final DWType inputType = QueryBuilderTestUtils.compileScript(inputScript);
            final FlowOperationModel originalOperation = createMockOperationModel(inputType);

            final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

            final DWType actualTransformedType = adaptedOperation.getInputType().getDataType();

            // The type is written out as text so that field names can be checked by substring. The
            // helper falls back to toString if writing fails.
            final String actualTypeString = serializeDWType(actualTransformedType);
            
            // contains is a substring test, so each check passes as long as the name appears
            // anywhere in the serialized text.
            assertTrue(actualTypeString.contains("entityType"), "Custom field name entityType should be preserved");
            assertTrue(actualTypeString.contains("recordFields"), "Custom field name recordFields should be preserved");
            assertTrue(actualTypeString.contains("recordFilter"), "Custom field name recordFilter should be preserved");

            // Metadata is keyed by the custom field names. The value-provider argument stays
            // /objectType even though the object field here is entityType.
            final String expectedMetadata = """
            {
              "recordFields": {
                "metadata": [
                  "flow.fieldSelector",
                  "valueProvider"
                ],
                "valueProvider": {
                  "name": "fieldsValueProvider",
                  "arguments": { "objectType": "/objectType" }
                },
                "type": "ProjectedFieldsType"
              },
              "recordFilter": {
                "metadata": [
                  "flow.resultSetFilter"
                ],
                "type": "QueryResultSetFilter"
              }
            }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, actualTransformedType);
        }

        /**
         * Same shape as the Operation Model Adaptation mock, plus empty resolved-provider maps for
         * input and output.
         */
        private FlowOperationModel createMockOperationModel(final DWType inputType) {
            final FlowOperationModel operation = mock(FlowOperationModel.class);
            final TypeModel inputTypeModel = mock(TypeModel.class);
            final TypeModel outputTypeModel = mock(TypeModel.class);
            final ObjectType outputType = mock(ObjectType.class);
            final NavigableMap<Integer, FlowOperationModel> versions = mock(NavigableMap.class);

            when(inputTypeModel.getDataType()).thenReturn(inputType);
            when(outputTypeModel.getDataType()).thenReturn(outputType);
            when(operation.getInputType()).thenReturn(inputTypeModel);
            when(operation.getOutputType()).thenReturn(outputTypeModel);
            when(operation.getErrorOutputType()).thenReturn(mock(TypeModel.class));
            when(operation.getName()).thenReturn("query");
            when(operation.getDisplayName()).thenReturn("Query Builder");
            when(operation.getVersions()).thenReturn(versions);
            when(operation.isBase()).thenReturn(true);

            // Immutable empty maps, so the adapter starts with no input or output providers
            // already resolved.
            when(operation.getInputResolvedProviders()).thenReturn(java.util.Map.of());
            when(operation.getOutputResolvedProviders()).thenReturn(java.util.Map.of());

            return operation;
        }

        /**
         * Serializes a single type through a fresh catalog that registers it under the name
         * TestType. The text that write returns is what the contains checks scan.
         */
        private String serializeDWType(final DWType dwType) {
            try {
                // The loader is configured step by step (error handler, types) and then built
                // before write is called.
                return DefaultDWTypeCatalog.loader()
                        .withErrorHandler(errorMessages -> {
                            // Loader errors become a RuntimeException carrying the messages joined
                            // by newlines. The catch below turns that into the fallback result.
                            throw new RuntimeException(String.join("\n", errorMessages));
                        })
                        .withTypes(java.util.Map.of("TestType", dwType))
                        .build()
                        .write();
            } catch (Exception e) {
                // The fallback keeps the field-name checks running on toString output when the
                // catalog cannot write the type. Those checks then depend on what toString
                // includes.
                return dwType.toString();
            }
        }

    }

    /**
     * Checks that ValuesFrom annotations already on fields do not stop adaptation.
     */
    @Nested
    @DisplayName("Value Provider Integration")
    public class ValueProviderIntegration {

        /**
         * Only the absence of exceptions and the presence of the marker are asserted; the provider
         * metadata on the result is not compared.
         */
        @Test
        @DisplayName("GIVEN QueryBuilder with ValueProvider annotations WHEN adapted THEN processes successfully")
        public void testAdaptOperationWithValueProviders() {
            // ValuesFrom is attached to objectType and to projectedFields, next to FieldSelector.
            // The selector field therefore carries a provider annotation before adaptation, while
            // the other cases expect the adapter to add fieldsValueProvider.
            final String script = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "ValuesFrom")
                    annotation ValuesFrom(value: {name: String} = {name: ""})
                    
                    type QueryBuilderWithValueProvider = @QueryBuilder() {
                        objectType: @ValuesFrom(value = {name: "objectTypeProvider"}) String,
                        projectedFields: @FieldSelector() @ValuesFrom(value = {name: "fieldsProvider"}) Array<String>
                    }
                    ---
                    QueryBuilderWithValueProvider
                    """;
            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final FlowOperationModel originalOperation = createMockOperationModel(compiledType);

            // assertDoesNotThrow reports any exception from adapt as a failure. The nested
            // assertions still fail the test if they do not hold.
            assertDoesNotThrow(() -> {
                final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

                assertNotNull(adaptedOperation, "Operation with value providers should be adapted successfully");
                assertTrue(FlowMetadataUtils.isQueryBuilder(adaptedOperation.getInputType().getDataType()), "Should maintain QueryBuilder annotation");
            });
        }

        /**
         * Same factory as in Input Type Creation, with empty resolved-provider maps.
         */
        private FlowOperationModel createMockOperationModel(final DWType inputType) {
            final FlowOperationModel operation = mock(FlowOperationModel.class);
            final TypeModel inputTypeModel = mock(TypeModel.class);
            final TypeModel outputTypeModel = mock(TypeModel.class);
            final ObjectType outputType = mock(ObjectType.class);
            final NavigableMap<Integer, FlowOperationModel> versions = mock(NavigableMap.class);

            when(inputTypeModel.getDataType()).thenReturn(inputType);
            when(outputTypeModel.getDataType()).thenReturn(outputType);
            when(operation.getInputType()).thenReturn(inputTypeModel);
            when(operation.getOutputType()).thenReturn(outputTypeModel);
            when(operation.getErrorOutputType()).thenReturn(mock(TypeModel.class));
            when(operation.getName()).thenReturn("query");
            when(operation.getDisplayName()).thenReturn("Query Builder");
            when(operation.getVersions()).thenReturn(versions);
            when(operation.isBase()).thenReturn(true);

            when(operation.getInputResolvedProviders()).thenReturn(java.util.Map.of());
            when(operation.getOutputResolvedProviders()).thenReturn(java.util.Map.of());

            return operation;
        }
    }


    /**
     * Runs adapt on a projectedFields union chosen by a discriminator, using a mock that can carry
     * input resolvers.
     */
    @Nested
    @DisplayName("Input Resolver Generation")
    public class InputResolverGeneration {

        /**
         * The discriminator sits on the selector field rather than on orderBy, and no orderBy
         * field is present.
         */
        @Test
        @DisplayName("GIVEN QueryBuilder operation with discriminator fields WHEN adapted THEN processes resolvers correctly")
        public void testAdaptOperationWithDiscriminatorFields() {
            // The Discriminator sits on projectedFields itself, a union of an ALL variant and a
            // CUSTOM variant that lists fields. Here the annotation's value defaults to an empty
            // key, and the use site sets key kind with default selection ALL.
            final String script = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "discriminator")
                    annotation Discriminator(value: {key: String, defaultSelection?: String} = {key: ""})
                    
                    type AllFieldsSelection = {
                        kind: "ALL"
                    }
                    
                    type CustomFieldsSelection = {
                        kind: "CUSTOM",
                        fields: Array<String>
                    }
                    
                    type QueryBuilderWithDiscriminators = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() @Discriminator(value = {key: "kind", defaultSelection: "ALL"}) (AllFieldsSelection | CustomFieldsSelection)
                    }
                    ---
                    QueryBuilderWithDiscriminators
                    """;

            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);
            final FlowOperationModel originalOperation = createMockOperationModel(compiledType);

            // Only the absence of exceptions and the marker are checked. The expected metadata for
            // a discriminated selector is not pinned.
            assertDoesNotThrow(() -> {
                final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);
                assertNotNull(adaptedOperation, "Operation with discriminator fields should be adapted successfully");

                assertTrue(FlowMetadataUtils.isQueryBuilder(adaptedOperation.getInputType().getDataType()), "Should maintain QueryBuilder annotation");
            });
        }

        /**
         * Delegates with an empty resolver map, which is the only map the tests in this group
         * pass.
         */
        private FlowOperationModel createMockOperationModel(final DWType inputType) {
            return createMockOperationModelWithResolvers(inputType, java.util.Map.of());
        }

        /**
         * Lets a test supply the map returned from getInputResolvedProviders, keyed by
         * ObjectFieldSelector. Output providers stay empty.
         */
        private FlowOperationModel createMockOperationModelWithResolvers(final DWType inputType, 
                                                                        final Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> inputResolvers) {
            final FlowOperationModel operation = mock(FlowOperationModel.class);
            final TypeModel inputTypeModel = mock(TypeModel.class);
            final TypeModel outputTypeModel = mock(TypeModel.class);
            final ObjectType outputType = mock(ObjectType.class);
            final NavigableMap<Integer, FlowOperationModel> versions = mock(NavigableMap.class);

            when(inputTypeModel.getDataType()).thenReturn(inputType);
            when(outputTypeModel.getDataType()).thenReturn(outputType);
            when(operation.getInputType()).thenReturn(inputTypeModel);
            when(operation.getOutputType()).thenReturn(outputTypeModel);
            when(operation.getErrorOutputType()).thenReturn(mock(TypeModel.class));
            when(operation.getName()).thenReturn("query");
            when(operation.getDisplayName()).thenReturn("Query Builder");
            when(operation.getVersions()).thenReturn(versions);
            when(operation.isBase()).thenReturn(true);

            // Setup resolvers
            when(operation.getInputResolvedProviders()).thenReturn(inputResolvers);
            when(operation.getOutputResolvedProviders()).thenReturn(java.util.Map.of());

            return operation;
        }

    }

    /**
     * Null input and a type with no annotations.
     */
    @Nested
    @DisplayName("Edge Cases and Error Handling")
    public class EdgeCasesAndErrorHandling {

        /**
         * A null operation must make adapt raise NullPointerException rather than return a result.
         */
        @Test
        @DisplayName("GIVEN null OperationModel WHEN adapting THEN handles gracefully")
        public void testAdaptNullOperation() {
            // The cast fixes which adapt overload is called with the null argument.
            assertThrows(NullPointerException.class, () -> {
                QueryBuilderAdapter.adapt((FlowOperationModel) null);
            }, "Should throw NPE for null operation");
        }

        /**
         * A two-field object with no annotations should adapt without error, even though the mock
         * leaves most members unstubbed.
         */
        @Test
        @DisplayName("GIVEN type without metadata WHEN processing THEN handles empty metadata gracefully")
        public void testProcessTypeWithoutMetadata() {
            // Plain object type: no QueryBuilder marker and no annotated fields.
            final String script = """
                    %dw 2.8
                    
                    type SimpleType = {
                        name: String,
                        value: Number
                    }
                    ---
                    SimpleType
                    """;

            final DWType compiledType = QueryBuilderTestUtils.compileScript(script);

            // Mock creation happens inside the lambda, so a failure while stubbing would also be
            // reported as an unexpected exception.
            assertDoesNotThrow(() -> {
                final FlowOperationModel mockOperation = createMockOperationModel(compiledType);
                final OperationModel result = QueryBuilderAdapter.adapt(mockOperation);

                assertNotNull(result, "Should handle types without metadata");
            });
        }

        /**
         * Stubs only the input type, name and display name. Output types, versions and providers
         * return Mockito defaults, so the test using this factory shows a plain type adapts with
         * just these stubs.
         */
        private FlowOperationModel createMockOperationModel(final DWType inputType) {
            final FlowOperationModel operation = mock(FlowOperationModel.class);
            final TypeModel inputTypeModel = mock(TypeModel.class);

            when(inputTypeModel.getDataType()).thenReturn(inputType);
            when(operation.getInputType()).thenReturn(inputTypeModel);
            when(operation.getName()).thenReturn("testOperation");
            when(operation.getDisplayName()).thenReturn("Test Operation");

            return operation;
        }
    }

    /**
     * Checks the serialized shape of adapted types together with their metadata, including a
     * filter field the adapter adds when the input has none.
     */
    @Nested
    @DisplayName("Output Structure Validation")
    public class OutputStructureValidation {

        /**
         * Standard three-field builder, checked both through its serialized text and through its
         * metadata.
         */
        @Test
        @DisplayName("GIVEN QueryBuilder operation with standard fields WHEN adapted THEN generates expected structure")
        public void testStandardQueryBuilderTransformation() {
            final String inputScript = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})
                    
                    type StandardQueryBuilder = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() Array<String>,
                        filter: @ResultSetFilter() String
                    }
                    ---
                    StandardQueryBuilder
                    """;

            final DWType inputType = QueryBuilderTestUtils.compileScript(inputScript);
            final FlowOperationModel originalOperation = createMockOperationModel(inputType);

            final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

            final DWType actualTransformedType = adaptedOperation.getInputType().getDataType();

            assertNotNull(adaptedOperation, "Adapted operation should not be null");

            assertTrue(FlowMetadataUtils.isQueryBuilder(actualTransformedType), "Transformed type should maintain QueryBuilder annotation");

            // Uses this group's own serializer, which falls back to toString on a write failure
            // just like the one in Input Type Creation.
            final String actualTypeString = serializeDWType(actualTransformedType);
            
            assertTrue(actualTypeString.contains("objectType"), "Transformed structure should contain objectType field");
            assertTrue(actualTypeString.contains("projectedFields"), "Transformed structure should contain projectedFields field");
            assertTrue(actualTypeString.contains("filter"), "Transformed structure should contain filter field");
            
            // The rewritten type names must appear in the written text, not only in the metadata
            // compared below.
            assertTrue(actualTypeString.contains("ProjectedFieldsType"), "Should contain ProjectedFieldsType reference");
            assertTrue(actualTypeString.contains("QueryResultSetFilter"), "Should contain QueryResultSetFilter reference");

            // Same selector and filter expectations as the standard case in Input Type Creation.
            final String expectedMetadata = """
            {
              "projectedFields": {
                "metadata": [
                  "flow.fieldSelector",
                  "valueProvider"
                ],
                "valueProvider": {
                  "name": "fieldsValueProvider",
                  "arguments": { "objectType": "/objectType" }
                },
                "type": "ProjectedFieldsType"
              },
              "filter": {
                "metadata": [
                  "flow.resultSetFilter"
                ],
                "type": "QueryResultSetFilter"
              }
            }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, actualTransformedType);
        }

        /**
         * Same input and expectations as the custom-name case in Input Type Creation, run here
         * with this group's own mock and serializer.
         */
        @Test
        @DisplayName("GIVEN QueryBuilder operation with custom field names WHEN adapted THEN preserves field names")
        public void testCustomFieldNamesTransformation() {
            // Custom field names under the QueryBuilder marker, so the adapter has to find the
            // selector and filter by their annotations.
            final String inputScript = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.resultSetFilter")
                    annotation ResultSetFilter(value: {} = {})
                    
                    type CustomQueryBuilder = @QueryBuilder() {
                        entityType: String,
                        recordFields: @FieldSelector() Array<String>,
                        recordFilter: @ResultSetFilter() String
                    }
                    ---
                    CustomQueryBuilder
                    """;

            final DWType inputType = QueryBuilderTestUtils.compileScript(inputScript);
            final FlowOperationModel originalOperation = createMockOperationModel(inputType);

            final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

            final DWType actualTransformedType = adaptedOperation.getInputType().getDataType();
            final String actualTypeString = serializeDWType(actualTransformedType);
            
            assertTrue(actualTypeString.contains("entityType"), "Custom field name entityType should be preserved");
            assertTrue(actualTypeString.contains("recordFields"), "Custom field name recordFields should be preserved");
            assertTrue(actualTypeString.contains("recordFilter"), "Custom field name recordFilter should be preserved");

            // As before, the provider argument path is /objectType while the object field is named
            // entityType.
            final String expectedMetadata = """
            {
              "recordFields": {
                "metadata": [
                  "flow.fieldSelector",
                  "valueProvider"
                ],
                "valueProvider": {
                  "name": "fieldsValueProvider",
                  "arguments": { "objectType": "/objectType" }
                },
                "type": "ProjectedFieldsType"
              },
              "recordFilter": {
                "metadata": [
                  "flow.resultSetFilter"
                ],
                "type": "QueryResultSetFilter"
              }
            }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, actualTransformedType);
        }

        /**
         * Minimal input with no filter field, which is expected to come out with one.
         */
        @Test
        @DisplayName("GIVEN minimal QueryBuilder operation WHEN adapted THEN creates complete structure")
        public void testMinimalQueryBuilderTransformation() {
            // Only QueryBuilder and FieldSelector are declared; the script has no ResultSetFilter
            // annotation and no filter property.
            final String inputScript = """
                    %dw 2.8
                    
                    @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
                    @Metadata(key = "flow.queryBuilder")
                    annotation QueryBuilder(value: {} = {})
                    
                    @AnnotationTarget(targets = ["TypeExpression"])
                    @Metadata(key = "flow.fieldSelector")
                    annotation FieldSelector(value: {} = {})
                    
                    type MinimalQueryBuilder = @QueryBuilder() {
                        objectType: String,
                        projectedFields: @FieldSelector() Array<String>
                    }
                    ---
                    MinimalQueryBuilder
                    """;

            final DWType inputType = QueryBuilderTestUtils.compileScript(inputScript);
            final FlowOperationModel originalOperation = createMockOperationModel(inputType);

            final OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

            final DWType actualTransformedType = adaptedOperation.getInputType().getDataType();
            final String actualTypeString = serializeDWType(actualTransformedType);
            
            assertTrue(actualTypeString.contains("objectType"), "Should contain objectType field");
            assertTrue(actualTypeString.contains("projectedFields"), "Should contain projectedFields field");

            // The source has no filter field, so this substring has to come from a field the
            // adapter adds. The metadata below names it filter and types it QueryResultSetFilter.
            assertTrue(actualTypeString.contains("filter"), "Should contain default filter field");

            // Identical to the standard case's expectations even though the input had no filter,
            // so the added field also carries flow.resultSetFilter metadata.
            final String expectedMetadata = """
            {
              "projectedFields": {
                "metadata": [
                  "flow.fieldSelector",
                  "valueProvider"
                ],
                "valueProvider": {
                  "name": "fieldsValueProvider",
                  "arguments": { "objectType": "/objectType" }
                },
                "type": "ProjectedFieldsType"
              },
              "filter": {
                "metadata": [
                  "flow.resultSetFilter"
                ],
                "type": "QueryResultSetFilter"
              }
            }""";
            ObjectMetadataAssertion.assertMetadata(expectedMetadata, actualTransformedType);
        }

        /**
         * Same factory as in Input Type Creation, with empty resolved-provider maps and base set
         * to true.
         */
        private FlowOperationModel createMockOperationModel(final DWType inputType) {
            final FlowOperationModel operation = mock(FlowOperationModel.class);
            final TypeModel inputTypeModel = mock(TypeModel.class);
            final TypeModel outputTypeModel = mock(TypeModel.class);
            final ObjectType outputType = mock(ObjectType.class);
            final NavigableMap<Integer, FlowOperationModel> versions = mock(NavigableMap.class);

            when(inputTypeModel.getDataType()).thenReturn(inputType);
            when(outputTypeModel.getDataType()).thenReturn(outputType);
            when(operation.getInputType()).thenReturn(inputTypeModel);
            when(operation.getOutputType()).thenReturn(outputTypeModel);
            when(operation.getErrorOutputType()).thenReturn(mock(TypeModel.class));
            when(operation.getName()).thenReturn("query");
            when(operation.getDisplayName()).thenReturn("Query Builder");
            when(operation.getVersions()).thenReturn(versions);
            when(operation.isBase()).thenReturn(true);

            when(operation.getInputResolvedProviders()).thenReturn(java.util.Map.of());
            when(operation.getOutputResolvedProviders()).thenReturn(java.util.Map.of());

            return operation;
        }

        /**
         * Same catalog-based serializer as in Input Type Creation, registering the type as
         * TestType.
         */
        private String serializeDWType(final DWType dwType) {
            try {
                return DefaultDWTypeCatalog.loader()
                        .withErrorHandler(errorMessages -> {
                            throw new RuntimeException(String.join("\n", errorMessages));
                        })
                        .withTypes(java.util.Map.of("TestType", dwType))
                        .build()
                        .write();
            } catch (Exception e) {
                // Returns toString output when catalog loading or writing throws, so the substring
                // checks above then scan that text instead.
                return dwType.toString();
            }
        }

    }
}
