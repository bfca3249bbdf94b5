/*
 * Exercises ExecutableComponentLoader by building operation and trigger models from DataWeave type
 * scripts with QueryBuilderTestUtils, passing them through QueryBuilderAdapter.adapt and loading
 * them under a service component. Each test then inspects what landed in the shared
 * ComponentRegistry. setUp builds a fresh registry, type factory and loader before every test, so
 * ids start over and counts see only the one load. One test serializes the whole registry with
 * R256Serializer and compares it against an exact JSON text. The rest look components up by type
 * and name and check parents, kinds, versions, parameter counts and the binding JSON.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.fixtures.QueryBuilderTestUtils;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.R256TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.InParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OutParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;
import com.garletia.connectivity.flow.internal.servicemodel.querybuilder.QueryBuilderAdapter;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.R256Serializer;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.io.StringWriter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Groups operation tests and trigger tests into nested classes; both use the fixtures that setUp
 * in this outer class builds.
 */
@DisplayName("ExecutableComponentLoader")
class ExecutableComponentLoaderTest {

  /**
   * Single store for every component a test creates: the service from setUp plus everything the
   * load adds; assertions read it back through getComponents.
   */
  private ComponentRegistry componentRegistry;
  /**
   * Shares the registry with the loader; the primitive and object data types in the expected
   * output of the simple test sit in that same registry beside the parameters.
   */
  private R256TypeFactory typeFactory;
  private ExecutableComponentLoader loader;
  /**
   * Parent handed to every load call; operations and triggers point at it through their outer
   * value.
   */
  private ServiceComponent serviceComponent;

  /**
   * Runs before every test, nested ones included, so each test starts with a new registry that
   * holds only the service; the ids and counts asserted below depend on that.
   */
  @BeforeEach
  void setUp() {
    // One Patch instance, read from the patch.json test resource, is given to both the type
    // factory and the loader.
    Patch patch = Patch.fromResource("patch.json");
    componentRegistry = new ComponentRegistry();
    // The type factory is built before the loader because the loader takes it as a constructor
    // argument.
    typeFactory = new R256TypeFactory(componentRegistry, patch);
    loader = new ExecutableComponentLoader(componentRegistry, typeFactory, patch);
    serviceComponent = ServiceComponent.builder().name("TestService")
        .description("Test Service for ExecutableComponentLoader").build();
    // Registered before any load, so it takes id 1; the expected JSON and the outer checks of
    // later tests rely on this order.
    componentRegistry.registerComponent(serviceComponent);
  }

  /**
   * Each test here loads one operation and checks a different slice of the resulting components.
   */
  @Nested
  @DisplayName("Operation Loading Tests")
  class OperationLoadingTests {

    /**
     * Loads a plain operation with no query-builder annotations and checks the full serialized
     * registry, including ids, parent links and reuse of data types.
     */
    @Test
    void simpleOperation() {
      // This call passes the operation name first and then two scripts; the expected output shows
      // the first script's fields as InParameters and the second's as properties of the output
      // object. The other operation tests pass one script followed by the name.
      OperationModel originalOperation = QueryBuilderTestUtils.createOperationModel("testOperation",
                                                                                    """
                                                                                        %dw 2.8

                                                                                        type InputType = {
                                                                                            field1: String,
                                                                                            field2: Number
                                                                                        }
                                                                                        ---
                                                                                        InputType
                                                                                        """,
                                                                                    """
                                                                                        %dw 2.8

                                                                                        type OutputType = {
                                                                                            outField1: String
                                                                                        }
                                                                                        ---
                                                                                        OutputType
                                                                                        """);
      // Only the adapted model is loaded; the original is not used after this line.
      OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

      // The version string 1.0 is read back as the operation's version in the expected output.
      loader.load(adaptedOperation, "1.0", serviceComponent);

      R256Serializer serializer = new R256Serializer();

      // Trace of the ids: service 1, operation 2, then for each input field its parameter and, at
      // first use, its primitive type (field1 3 with String 4, field2 5 with Double 6 for Number).
      // The output becomes parameter 7 named ObjectType, its unnamed object type 8 and property
      // outField1 9, whose type reuses String 4 rather than adding a new one. Primitive types hang
      // off the service (outer 1); the object type hangs off its parameter (outer 7).
      String expected = """
          {
            "components": [
              {
                "name": "TestService",
                "componentType": "Service",
                "id": "1",
                "description": "Test Service for ExecutableComponentLoader"
              },
              {
                "name": "testOperation",
                "componentType": "Operation",
                "id": "2",
                "description": "testOperation Display Name",
                "outer": "1",
                "version": "1.0",
                "kind": "Synchronous",
                "binding": "{\\"isPaginated\\":false,\\"isQueryBuilder\\":false}"
              },
              {
                "name": "field1",
                "componentType": "InParameter",
                "id": "3",
                "outer": "2",
                "required": true,
                "nullable": false,
                "parameterType": "4"
              },
              {
                "name": "String",
                "componentType": "PrimitiveDataType",
                "id": "4",
                "outer": "1"
              },
              {
                "name": "field2",
                "componentType": "InParameter",
                "id": "5",
                "outer": "2",
                "required": true,
                "nullable": false,
                "parameterType": "6"
              },
              {
                "name": "Double",
                "componentType": "PrimitiveDataType",
                "id": "6",
                "outer": "1"
              },
              {
                "name": "ObjectType",
                "componentType": "OutParameter",
                "id": "7",
                "outer": "2",
                "required": false,
                "nullable": false,
                "parameterType": "8"
              },
              {
                "componentType": "ObjectDataType",
                "id": "8",
                "outer": "7"
              },
              {
                "name": "outField1",
                "componentType": "Property",
                "id": "9",
                "outer": "8",
                "required": true,
                "nullable": false,
                "propertyType": "4"
              }
            ]
          }""";

      // Collects the serializer output in memory so it can be compared as one string.
      StringWriter stringWriter = new StringWriter();

      // Ids are numeric strings, so sort them by their numeric value
      List<Component> sortedComponents = componentRegistry.getComponents().entrySet().stream()
          .sorted(Comparator.comparing(x -> Long.valueOf(x.getValue().getId())))
          .map(Map.Entry::getValue)
          .toList();

      // The sorted list is wrapped in a ServiceModel, so the order of the JSON array follows the
      // numeric ids rather than the registry map's order.
      serializer.serialize(ServiceModel.builder().components(sortedComponents).build(), stringWriter);

      // Exact text comparison: indentation, key order, the escaped quotes inside the binding
      // string and the missing trailing newline (the text block closes right after the final
      // brace) must all match the serializer's output.
      assertEquals(expected, stringWriter.toString());
    }


    /**
     * Checks only the operation component itself (parent, version, kind and binding flags), not
     * its parameters.
     */
    @Test
    @DisplayName("Should load Operation with QueryBuilder and create correct components")
    void shouldLoadOperationWithQueryBuilderAndCreateCorrectComponents() {
      // The script declares the query-builder annotations and marks the input type with
      // QueryBuilder; the same script appears again in the two following tests.
      OperationModel originalOperation = QueryBuilderTestUtils.createOperationModel("""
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
          @Metadata(key = "flow.fieldOrder")
          annotation FieldOrder(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.limit")
          annotation FieldLimit(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "ValuesFrom")
          annotation ValuesFrom(value: {name: String, arguments?: Object} = {name: ""})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "discriminator")
          annotation Discriminator(value: { key: String, defaultSelection?: String })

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

          type OperationWithFullQB = @QueryBuilder() {
              objectType: @ValuesFrom(value = {name: "queryBuilderObjectsValueProvider"}) String,
              projectedFields: @FieldSelector() Array<String>,
              filter: @ResultSetFilter() String,
              orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>,
              limit: @FieldLimit() Number
          }
          ---
          OperationWithFullQB
          """, "testOperation");
      OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

      // Loaded into the registry from setUp, which at this point holds only the service.
      loader.load(adaptedOperation, "1.0", serviceComponent);

      // Keys are not used; the lookups below go through the values only.
      Map<Object, Component> components = componentRegistry.getComponents();

      // Find the operation component
      Optional<OperationComponent> operationComponent = components.values().stream()
          .filter(c -> c instanceof OperationComponent)
          .map(c -> (OperationComponent) c)
          .filter(op -> "testOperation".equals(op.getName()))
          .findFirst();

      // The lookup matches on name, so a missing or wrong name fails here before any field is
      // checked.
      assertTrue(operationComponent.isPresent(), "Operation component should be created");
      OperationComponent createdOp = operationComponent.get();

      assertEquals("testOperation", createdOp.getName(), "Operation name should match");
      // Outer holds the service id as a string; it is 1 only because setUp registered the service
      // first in an empty registry.
      assertEquals("1", createdOp.getOuter(), "Operation should reference service component");
      assertEquals("1.0", createdOp.getVersion(), "Version should be set");
      // Operations get Synchronous; the trigger test expects EventSource for the same field.
      assertEquals("Synchronous", createdOp.getKind(), "Operation should have Synchronous kind");
      String binding = createdOp.getBinding();

      assertNotNull(binding, "Binding should be set");
      // Substring checks assume the compact form seen in the simple test's expected binding, with
      // no spaces around the colon; a change in binding formatting alone would fail them.
      assertTrue(binding.contains("\"isQueryBuilder\":true"), "Binding should indicate QB is enabled");
      assertTrue(binding.contains("\"isPaginated\":false"), "Binding should include pagination info");
    }

    /**
     * Same flow with a script that has no QueryBuilder annotation, to check that the flag turns
     * false.
     */
    @Test
    @DisplayName("Should load Operation without QueryBuilder and create correct components")
    void shouldLoadOperationWithoutQueryBuilderAndCreateCorrectComponents() {
      // The input type mixes a String field and an Object field but carries no annotations at all.
      OperationModel originalOperation = QueryBuilderTestUtils.createOperationModel("""
          %dw 2.8

          type OperationInput = {
              entityType: String,
              data: Object
          }
          ---
          OperationInput
          """, "nonQBOperation");
      OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

      loader.load(adaptedOperation, "1.0", serviceComponent);

      Map<Object, Component> components = componentRegistry.getComponents();

      Optional<OperationComponent> operationComponent = components.values().stream()
          .filter(c -> c instanceof OperationComponent)
          .map(c -> (OperationComponent) c)
          .filter(op -> "nonQBOperation".equals(op.getName()))
          .findFirst();

      assertTrue(operationComponent.isPresent(), "Operation component should be created");
      OperationComponent createdOp = operationComponent.get();

      assertEquals("nonQBOperation", createdOp.getName(), "Operation name should match");

      String binding = createdOp.getBinding();

      assertNotNull(binding, "Binding should be set");
      // Only the query-builder flag is checked here; isPaginated is asserted in the other tests.
      assertTrue(binding.contains("\"isQueryBuilder\":false"), "Binding should indicate QB is disabled");
    }

    /**
     * Checks that the five fields of the query-builder input type each become an
     * InParameterComponent and that each points at the operation.
     */
    @Test
    @DisplayName("Should create correct InParameterComponents for input fields")
    void shouldCreateCorrectInParameterComponentsForInputFields() {
      // Given - Operation con múltiples campos de entrada
      OperationModel originalOperation = QueryBuilderTestUtils.createOperationModel("""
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
          @Metadata(key = "flow.fieldOrder")
          annotation FieldOrder(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.limit")
          annotation FieldLimit(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "ValuesFrom")
          annotation ValuesFrom(value: {name: String, arguments?: Object} = {name: ""})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "discriminator")
          annotation Discriminator(value: { key: String, defaultSelection?: String })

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

          type OperationWithFullQB = @QueryBuilder() {
              objectType: @ValuesFrom(value = {name: "queryBuilderObjectsValueProvider"}) String,
              projectedFields: @FieldSelector() Array<String>,
              filter: @ResultSetFilter() String,
              orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>,
              limit: @FieldLimit() Number
          }
          ---
          OperationWithFullQB
          """, "fieldTestOperation");
      OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

      loader.load(adaptedOperation, "1.0", serviceComponent);

      // Then - Verify input parameter components were created
      List<InParameterComponent> inParameters = componentRegistry.getComponents().values().stream()
          .filter(c -> c instanceof InParameterComponent)
          .map(c -> (InParameterComponent) c)
          .toList();

      // Counts every InParameterComponent in the registry; that equals this operation's field
      // count only because setUp gives each test a fresh registry.
      assertEquals(5, inParameters.size(), "Should create exactly 5 input parameters");

      List<String> paramNames = inParameters.stream().map(p -> p.getName()).toList();

      assertTrue(paramNames.contains("objectType"), "objectType parameter should be created");
      assertTrue(paramNames.contains("projectedFields"), "projectedFields parameter should be created");
      assertTrue(paramNames.contains("filter"), "filter parameter should be created");
      assertTrue(paramNames.contains("orderBy"), "orderBy parameter should be created");
      assertTrue(paramNames.contains("limit"), "limit parameter should be created");

      // The operation id is looked up rather than assumed, and falls back to null so the next
      // assertion reports a missing operation.
      String operationId = componentRegistry.getComponents().values().stream()
          .filter(c -> c instanceof OperationComponent)
          .map(c -> (OperationComponent) c)
          .filter(op -> "fieldTestOperation".equals(op.getName()))
          .findFirst()
          .map(Component::getId)
          .orElse(null);

      assertNotNull(operationId, "Operation should exist");

      // Every parameter's outer must equal the operation's id, not the service's id 1.
      inParameters.forEach(param -> {
        assertEquals(operationId, param.getOuter(),
                     "Parameter " + param.getName() + " should reference the operation");
      });
    }

    /**
     * Checks only that a single output parameter exists with a name and a type reference, not
     * their values.
     */
    @Test
    @DisplayName("Should create OutParameterComponent for output")
    void shouldCreateOutParameterComponentForOutput() {
      OperationModel originalOperation = QueryBuilderTestUtils.createOperationModel("""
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
          @Metadata(key = "flow.fieldOrder")
          annotation FieldOrder(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.limit")
          annotation FieldLimit(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "ValuesFrom")
          annotation ValuesFrom(value: {name: String, arguments?: Object} = {name: ""})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "discriminator")
          annotation Discriminator(value: { key: String, defaultSelection?: String })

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

          type OperationWithFullQB = @QueryBuilder() {
              objectType: @ValuesFrom(value = {name: "queryBuilderObjectsValueProvider"}) String,
              projectedFields: @FieldSelector() Array<String>,
              filter: @ResultSetFilter() String,
              orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>,
              limit: @FieldLimit() Number
          }
          ---
          OperationWithFullQB
          """, "outputTestOperation");
      OperationModel adaptedOperation = QueryBuilderAdapter.adapt(originalOperation);

      loader.load(adaptedOperation, "1.0", serviceComponent);

      List<Component> outParameters = componentRegistry.getComponents().values().stream()
          .filter(c -> c instanceof OutParameterComponent)
          .toList();

      // Counts all OutParameterComponents in the registry, so any second one created by the load
      // fails the test.
      assertEquals(1, outParameters.size(), "Should create exactly one output parameter");

      // The filter above kept only OutParameterComponent instances, so this cast matches the
      // list's contents.
      OutParameterComponent outParam = (OutParameterComponent) outParameters.get(0);

      assertNotNull(outParam.getName(), "Output parameter should have a name");
      // parameterType holds the id of a data type component, as with 8 for the output parameter in
      // the simple test.
      assertNotNull(outParam.getParameterType(), "Output parameter should have a parameter type");
    }
  }

  /**
   * Triggers go through the same load method and are stored as OperationComponent instances, which
   * is why the lookups below filter on that class.
   */
  @Nested
  @DisplayName("Trigger Loading Tests")
  class TriggerLoadingTests {

    /**
     * Checks kind, parent and version of a loaded trigger.
     */
    @Test
    @DisplayName("Should load Trigger and create correct components")
    void shouldLoadTriggerAndCreateCorrectComponents() {
      // The trigger script declares the field-level annotations but not QueryBuilder, ValuesFrom
      // or FieldLimit, and has a plain entityType field beside the three annotated ones.
      TriggerModel originalTrigger = QueryBuilderTestUtils.createTriggerModel("""
          %dw 2.8

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.fieldSelector")
          annotation FieldSelector(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.resultSetFilter")
          annotation ResultSetFilter(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.fieldOrder")
          annotation FieldOrder(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "discriminator")
          annotation Discriminator(value: { key: String, defaultSelection?: String })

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

          type TriggerWithQBProperties = {
              projectedFields: @FieldSelector() Array<String>,
              filter: @ResultSetFilter() String,
              orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>,
              entityType: String
          }
          ---
          TriggerWithQBProperties
          """, "testTrigger");
      TriggerModel adaptedTrigger = QueryBuilderAdapter.adapt(originalTrigger);

      // Version is passed as 1 here, unlike 1.0 for operations, and is read back unchanged below.
      loader.load(adaptedTrigger, "1", serviceComponent);

      Map<Object, Component> components = componentRegistry.getComponents();

      // Find the trigger component
      Optional<OperationComponent> triggerComponent = components.values().stream()
          .filter(c -> c instanceof OperationComponent)
          .map(c -> (OperationComponent) c)
          .filter(op -> "testTrigger".equals(op.getName()))
          .findFirst();

      assertTrue(triggerComponent.isPresent(), "Trigger component should be created");
      OperationComponent createdTrigger = triggerComponent.get();

      assertEquals("testTrigger", createdTrigger.getName(), "Trigger name should match");
      // EventSource marks the component as a trigger; operations loaded the same way get
      // Synchronous.
      assertEquals("EventSource", createdTrigger.getKind(), "Trigger should have EventSource kind");
      // Both values are 1 here for different reasons: outer is the service id from setUp, version
      // is the string passed to load.
      assertEquals("1", createdTrigger.getOuter(), "Trigger should reference service component");
      assertEquals("1", createdTrigger.getVersion(), "Trigger should have version number");
    }

    /**
     * Same count-and-name check as the operation variant, applied to the trigger's four input
     * fields.
     */
    @Test
    @DisplayName("Should create correct InParameterComponents for trigger input fields")
    void shouldCreateCorrectInParameterComponentsForTriggerInputFields() {

      TriggerModel originalTrigger = QueryBuilderTestUtils.createTriggerModel("""
          %dw 2.8

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.fieldSelector")
          annotation FieldSelector(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.resultSetFilter")
          annotation ResultSetFilter(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.fieldOrder")
          annotation FieldOrder(value: {} = {})

          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "discriminator")
          annotation Discriminator(value: { key: String, defaultSelection?: String })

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

          type TriggerWithQBProperties = {
              projectedFields: @FieldSelector() Array<String>,
              filter: @ResultSetFilter() String,
              orderBy: @Discriminator(value = {key: "kind", defaultSelection: "NOT_SORTED"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>,
              entityType: String
          }
          ---
          TriggerWithQBProperties
          """, "fieldTestTrigger");
      TriggerModel adaptedTrigger = QueryBuilderAdapter.adapt(originalTrigger);

      // The trigger is loaded with version 1 into a registry holding only the service.
      loader.load(adaptedTrigger, "1", serviceComponent);

      List<InParameterComponent> inParameters = componentRegistry.getComponents().values().stream()
          .filter(c -> c instanceof InParameterComponent)
          .map(c -> (InParameterComponent) c)
          .toList();

      // Four parameters, one per field of TriggerWithQBProperties, the annotated ones included; as
      // in the operation count test, this relies on the fresh registry from setUp.
      assertEquals(4, inParameters.size(), "Should create exactly 4 input parameters");

      List<String> paramNames = inParameters.stream().map(p -> p.getName()).toList();

      assertTrue(paramNames.contains("entityType"), "entityType parameter should be created");
      assertTrue(paramNames.contains("projectedFields"), "projectedFields parameter should be created");
      assertTrue(paramNames.contains("filter"), "filter parameter should be created");
      assertTrue(paramNames.contains("orderBy"), "orderBy parameter should be created");
    }
  }

}
