/*
 * Tests BindingSupport, which turns resolved provider references and compiled field types of an
 * OperationModel into binding JSON strings or provider records. Helper methods build real
 * OperationModel instances from mocked TypeModels and a compact JSON shorthand;
 * parseResolvedProviders and addProviderToMap turn that shorthand into maps from
 * ObjectFieldSelector to ProviderReferences. Query-builder cases also compile a small weave script
 * through QueryBuilderTestUtils and pass one of its KeyValuePairType fields as the field type.
 * Each test calls one BindingSupport getter, parses both the actual and the expected JSON with
 * Gson, and compares the serialized forms, so whitespace is ignored but key order is not.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garletia.connectivity.flow.api.servicemodel.OperationKind;
import com.garletia.connectivity.flow.internal.servicemodel.querybuilder.QueryBuilderTestUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Groups the cases by binding kind in nested classes. A fresh BindingSupport is built before every
 * test, so no state carries over between cases.
 */
@DisplayName("BindingSupport - Complete JSON Binding Validation")
class BindingSupportTest {

  /**
   * Reassigned in setUp before each test; the nested test classes reach it through the enclosing
   * instance.
   */
  private BindingSupport bindingSupport;

  /**
   * Input type used by every query-builder model: createOperationModel compiles this script when
   * isQueryBuilder is true. The top-level type carries the flow.queryBuilder annotation, and each
   * field carries one of the selector, filter, order, limit, ValuesFrom or discriminator
   * annotations declared above it. The field types passed to BindingSupport in the tests come from
   * separately compiled scripts, not from this one.
   */
  public static final String OPERATION_WITH_FULL_QB = "%dw 2.8\n"
      + "\n"
      + "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n"
      + "@Metadata(key = \"flow.queryBuilder\")\n"
      + "annotation QueryBuilder(value: {} = {})\n"
      + "\n"
      + "@AnnotationTarget(targets = [\"TypeExpression\"])\n"
      + "@Metadata(key = \"flow.fieldSelector\")\n"
      + "annotation FieldSelector(value: {} = {})\n"
      + "\n"
      + "@AnnotationTarget(targets = [\"TypeExpression\"])\n"
      + "@Metadata(key = \"flow.resultSetFilter\")\n"
      + "annotation ResultSetFilter(value: {} = {})\n"
      + "\n"
      + "@AnnotationTarget(targets = [\"TypeExpression\"])\n"
      + "@Metadata(key = \"flow.fieldOrder\")\n"
      + "annotation FieldOrder(value: {} = {})\n"
      + "\n"
      + "@AnnotationTarget(targets = [\"TypeExpression\"])\n"
      + "@Metadata(key = \"flow.limit\")\n"
      + "annotation FieldLimit(value: {} = {})\n"
      + "\n"
      + "@AnnotationTarget(targets = [\"TypeExpression\"])\n"
      + "@Metadata(key = \"ValuesFrom\")\n"
      + "annotation ValuesFrom(value: {name: String, arguments?: Object} = {name: \"\"})\n"
      + "\n"
      + "@AnnotationTarget(targets = [\"TypeExpression\"])\n"
      + "@Metadata(key = \"discriminator\")\n"
      + "annotation Discriminator(value: { key: String, defaultSelection?: String })\n"
      + "\n"
      + "type QueryFieldNoOrder = {|\n"
      + "    kind: \"NOT_SORTED\"\n"
      + "|}\n"
      + "\n"
      + "type QueryOrder = \"ASC\" | \"DESC\"\n"
      + "\n"
      + "type QueryFieldOrder = {|\n"
      + "    kind: \"SORTED\"\n"
      + "|}\n"
      + "\n"
      + "type QueryFieldOrderPair<F <: String> = {|\n"
      + "   field: F,\n"
      + "   order: QueryOrder\n"
      + "|}\n"
      + "\n"
      + "type QueryManyFieldsManySortingOrder<F <: String> = QueryFieldOrder & {|\n"
      + "    fields: Array<QueryFieldOrderPair<F>>\n"
      + "|}\n"
      + "\n"
      + "type OperationWithFullQB = @QueryBuilder() {\n"
      + "    objectType: @ValuesFrom(value = {name: \"queryBuilderObjectsValueProvider\"}) String,\n"
      + "    projectedFields: @FieldSelector() Array<String>,\n"
      + "    filter: @ResultSetFilter() String,\n"
      + "    orderBy: @Discriminator(value = {key: \"kind\", defaultSelection: \"NOT_SORTED\"}) @FieldOrder() QueryFieldNoOrder | QueryManyFieldsManySortingOrder<String>,\n"
      + "    limit: @FieldLimit() Number\n"
      + "}\n"
      + "---\n"
      + "OperationWithFullQB\n";

  @BeforeEach
  void setUp() {
    // BindingSupport receives the serializer it uses to produce its JSON output; Gson writes
    // compact JSON, and the tests parse it back before comparing.
    bindingSupport = new BindingSupport(o -> new Gson().toJson(o));
  }

  @Nested
  @DisplayName("Input Parameter Bindings")
  class InputParameterBindings {

    @Test
    @DisplayName("Type Provider with Single Parameter Dependency")
    void testTypeProviderWithSingleParameterDependency() {
      // The shorthand maps the field name to its provider; each dependency entry "parameter":
      // "input" becomes one ProviderArgument whose parameter and input selectors each hold a
      // single-segment path.
      OperationModel operationModel = createOperationModelWithInputResolvedProviders(
          """
              {
                "inputData": {
                  "typeProvider": "dynamicTypeProvider",
                  "dependencies": {
                    "sObjectType": "sObjectType"
                  }
                }
              }
              """);

      // Passing null as the field type means no annotations can be read, and the model is not a
      // query builder, so the result carries only the provider part.
      Optional<String> result = bindingSupport.getInParameterBinding(operationModel, null, "inputData");

      Assertions.assertTrue(result.isPresent());
      // operationKind is TypeProvider because the shorthand set only typeProvider, which fills the
      // type-provider slot of ProviderReferences. The annotations object is empty because no field
      // type was given.
      String expected = """
          {
            "provider": {
              "operation": "dynamicTypeProvider",
              "operationKind": "TypeProvider",
              "dependsOn": [
                {
                  "parameterPath": [
                    "sObjectType"
                  ],
                  "inputPath": [
                    "sObjectType"
                  ]
                }
              ]
            },
            "annotations":{}
          }
          """;

      // JsonParser.parseString normalizes whitespace, but JsonObject keeps insertion order, so the
      // expected text must list keys in the same order BindingSupport writes them.
      var actualJson = JsonParser.parseString(result.get());
      var expectedJson = JsonParser.parseString(expected);
      Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
    }

    @Test
    @DisplayName("Type Provider with Multiple Parameter Dependencies")
    void testTypeProviderWithMultipleParameterDependencies() {
      // The second dependency maps parameter contextId to a differently named input, contextPath,
      // so the test shows that the two paths are kept separately and not copied from one another.
      OperationModel operationModel = createOperationModelWithInputResolvedProviders(
          """
              {
                "entityData": {
                  "typeProvider": "complexTypeProvider",
                  "dependencies": {
                    "entityType": "entityType",
                    "contextId": "contextPath"
                  }
                }
              }
              """);

      // The dependencies are parsed in document order, entityType first, so dependsOn is expected
      // in that same order.
      Optional<String> result = bindingSupport.getInParameterBinding(operationModel, null, "entityData");

      Assertions.assertTrue(result.isPresent());
      String expected = """
          {
            "provider": {
              "operation": "complexTypeProvider",
              "operationKind": "TypeProvider",
              "dependsOn": [
                {
                  "parameterPath": [
                    "entityType"
                  ],
                  "inputPath": [
                    "entityType"
                  ]
                },
                {
                  "parameterPath": [
                    "contextId"
                  ],
                  "inputPath": [
                    "contextPath"
                  ]
                }
              ]
            },
          "annotations":{}
          }
          """;

      var actualJson = JsonParser.parseString(result.get());
      var expectedJson = JsonParser.parseString(expected);
      Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
    }

    @Test
    @DisplayName("Input Type Provider Reference with Kind Resolution")
    void testInputTypeProviderReferenceWithKind() {
      // Uses the same shorthand as the single-dependency JSON test, but the assertions below check
      // the typed record instead of the serialized string.
      OperationModel operationModel = createOperationModelWithInputResolvedProviders(
          """
              {
                "inputData": {
                  "typeProvider": "dynamicTypeProvider",
                  "dependencies": {
                    "sObjectType": "sObjectType"
                  }
                }
              }
              """);

      // The field is addressed by a path list here, not by a bare name as in
      // getInParameterBinding.
      Optional<BindingSupport.ProviderReferenceWithKind> result =
          bindingSupport.getInputTypeProviderReferenceWithKind(operationModel, List.of("inputData"));

      Assertions.assertTrue(result.isPresent());

      BindingSupport.ProviderReferenceWithKind providerRefWithKind = result.get();
      // Typed form of the "TypeProvider" kind seen in the JSON tests.
      Assertions.assertEquals(OperationKind.TYPE_PROVIDER, providerRefWithKind.operationKind());

      ProviderReference providerRef = providerRefWithKind.providerReference();
      Assertions.assertEquals("dynamicTypeProvider", providerRef.getName());
      // One argument, because the shorthand declared exactly one dependency.
      Assertions.assertEquals(1, providerRef.getArguments().size());

      ProviderArgument argument = providerRef.getArguments().get(0);
      // The selector path is wrapped in List.of so that assertEquals compares its elements against
      // the expected one-element list.
      Assertions.assertEquals(
          List.of("sObjectType"),
          List.of(argument.getParameterSelector().getPath()));
      // The cast holds because parseResolvedProviders builds every input selector as an
      // ObjectFieldSelector.
      Assertions.assertEquals(
          List.of("sObjectType"),
          List.of(((ObjectFieldSelector) argument.getInputSelector()).getPath()));
    }
  }

  @Nested
  @DisplayName("Output Parameter Bindings")
  class OutputParameterBindings {

    @Test
    @DisplayName("Output Type Provider with Parameter Dependency")
    void testOutputTypeProviderWithParameterDependency() {
      // The empty key makes addProviderToMap build a selector with an empty path, which stands for
      // the whole output rather than a named field.
      OperationModel operationModel = createOperationModelWithOutputResolvedProviders(
          """
              {
                "": {
                  "typeProvider": "outputMetadataProvider",
                  "dependencies": {
                    "recordType": "recordType"
                  }
                }
              }
              """);

      // Takes no field name or type and reads only the model's resolved output providers; the
      // input map is null for this model.
      Optional<String> result = bindingSupport.getOutParameterBinding(operationModel);

      Assertions.assertTrue(result.isPresent());
      String expected = """
          {
            "provider": {
              "operation": "outputMetadataProvider",
              "operationKind": "TypeProvider",
              "dependsOn": [
                {
                  "parameterPath": [
                    "recordType"
                  ],
                  "inputPath": [
                    "recordType"
                  ]
                }
              ]
            },
            "annotations":{}
          }
          """;

      var actualJson = JsonParser.parseString(result.get());
      var expectedJson = JsonParser.parseString(expected);
      Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
    }
  }

  @Nested
  @DisplayName("Property Bindings")
  class PropertyBindings {

    @Test
    @DisplayName("Value Provider without Dependencies")
    void testValueProviderWithoutDependencies() {
      // Only valueProvider is set, so the type-provider slot stays null and the dependency list
      // stays empty rather than null.
      OperationModel operationModel = createOperationModelWithInputResolvedProviders(
          """
              {
                "staticValues": {
                  "valueProvider": "staticValuesProvider"
                }
              }
              """);

      // Property bindings address the field by path list; a single-element list names a top-level
      // field.
      Optional<String> result = bindingSupport.getPropertyBinding(operationModel, null, List.of("staticValues"));

      Assertions.assertTrue(result.isPresent());
      // An empty dependency list serializes as an empty dependsOn array rather than being omitted.
      String expected = """
          {
            "provider": {
              "operation": "staticValuesProvider",
              "operationKind": "ValueProvider",
              "dependsOn": []
            },
            "annotations": {}
          }
          """;

      var actualJson = JsonParser.parseString(result.get());
      var expectedJson = JsonParser.parseString(expected);
      Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
    }
  }

  /**
   * These cases use a model whose input type is OPERATION_WITH_FULL_QB, and the binding's
   * query-builder flags are read from the annotations on the field type passed in.
   */
  @Nested
  @DisplayName("QueryBuilder Bindings")
  class QueryBuilderBindings {

    @Nested
    @DisplayName("Input Parameter Bindings")
    class InputParameterBindings {

      @Test
      @DisplayName("Field Selector Annotation")
      void testFieldSelectorAnnotation() {
        // The script declares only the annotation this case needs and one field that carries it,
        // so exactly one flag should be set.
        String script = """
            %dw 2.8
            
            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.fieldSelector")
            annotation FieldSelector(value: {} = {})
            
            type FieldSelectorType = {
                projectedFields: @FieldSelector() Array<String>
            }
            ---
            FieldSelectorType
            """;

        // The script's result expression is an object type, which is why the cast to ObjectType
        // holds.
        DWType compiledType = QueryBuilderTestUtils.compileScript(script);
        ObjectType objectType = (ObjectType) compiledType;

        // Picks the property by key name; orElseThrow fails the test if the compiled type lacks
        // the field.
        KeyValuePairType fieldType = (KeyValuePairType) Arrays.stream(objectType.getProperties())
            .filter(prop -> "projectedFields".equals(prop.getKeyName()))
            .findFirst()
            .orElseThrow();

        // The query-builder model has an empty input-provider map, so no provider operation can be
        // found for projectedFields.
        OperationModel operationModel = createMockOperationModelWithQueryBuilder();
        Optional<String> result = bindingSupport.getInParameterBinding(operationModel, fieldType, "projectedFields");

        Assertions.assertTrue(result.isPresent());
        // With no resolved provider, provider holds only queryBuilderParameterBinding.
        // isFieldSelector is true and the annotation appears under its metadata key with the empty
        // default value {}.
        String expected = """
            {
              "provider": {
                "queryBuilderParameterBinding": {
                  "isFilter": false,
                  "isFieldSelector": true,
                  "isOrderBy": false,
                  "discriminators": []
                }
              },
              "annotations":{"flow.fieldSelector":{}}
            }
            """;

        var actualJson = JsonParser.parseString(result.get());
        var expectedJson = JsonParser.parseString(expected);
        Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
      }

      @Test
      @DisplayName("Result Set Filter Annotation")
      void testResultSetFilterAnnotation() {
        String script = """
            %dw 2.8
            
            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.resultSetFilter")
            annotation ResultSetFilter(value: {} = {})
            
            type ResultSetFilterType = {
                filter: @ResultSetFilter() String
            }
            ---
            ResultSetFilterType
            """;

        DWType compiledType = QueryBuilderTestUtils.compileScript(script);
        ObjectType objectType = (ObjectType) compiledType;

        KeyValuePairType fieldType = (KeyValuePairType) Arrays.stream(objectType.getProperties())
            .filter(prop -> "filter".equals(prop.getKeyName()))
            .findFirst()
            .orElseThrow();

        OperationModel operationModel = createMockOperationModelWithQueryBuilder();
        // Same flow as the field-selector case, but this field carries the flow.resultSetFilter
        // annotation instead.
        Optional<String> result = bindingSupport.getInParameterBinding(operationModel, fieldType, "filter");

        Assertions.assertTrue(result.isPresent());
        // Only isFilter is true, and annotations echo flow.resultSetFilter with its empty default
        // value.
        String expected = """
            {
              "provider": {
                "queryBuilderParameterBinding": {
                  "isFilter": true,
                  "isFieldSelector": false,
                  "isOrderBy": false,
                  "discriminators": []
                }
              },
              "annotations":{"flow.resultSetFilter":{}}
            }
            """;

        var actualJson = JsonParser.parseString(result.get());
        var expectedJson = JsonParser.parseString(expected);
        Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
      }
    }

    @Test
    @DisplayName("Field Order Annotation")
    void testFieldOrderAnnotation() {
      // Here orderBy is a plain Array<String>, unlike the discriminated union in
      // OPERATION_WITH_FULL_QB; the flag follows the annotation on the passed field type, not the
      // field's shape.
      String script = """
          %dw 2.8
          
          @AnnotationTarget(targets = ["TypeExpression"])
          @Metadata(key = "flow.fieldOrder")
          annotation FieldOrder(value: {} = {})
          
          type FieldOrderType = {
              orderBy: @FieldOrder() Array<String>
          }
          ---
          FieldOrderType
          """;

      DWType compiledType = QueryBuilderTestUtils.compileScript(script);
      ObjectType objectType = (ObjectType) compiledType;

      KeyValuePairType fieldType = (KeyValuePairType) Arrays.stream(objectType.getProperties())
          .filter(prop -> "orderBy".equals(prop.getKeyName()))
          .findFirst()
          .orElseThrow();

      OperationModel operationModel = createMockOperationModelWithQueryBuilder();
      Optional<String> result = bindingSupport.getInParameterBinding(operationModel, fieldType, "orderBy");

      Assertions.assertTrue(result.isPresent());
      // Only isOrderBy is set, and the annotation is echoed under its metadata key
      // flow.fieldOrder.
      String expected = """
          {
            "provider": {
              "queryBuilderParameterBinding": {
                "isFilter": false,
                "isFieldSelector": false,
                "isOrderBy": true,
                "discriminators": []
              }
            },
            "annotations":{"flow.fieldOrder":{}}
          }
          """;

      var actualJson = JsonParser.parseString(result.get());
      var expectedJson = JsonParser.parseString(expected);
      Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
    }

    @Nested
    @DisplayName("Property Bindings")
    class PropertyBindings {

      @Test
      @DisplayName("Value Provider without Dependencies")
      void testValueProviderWithoutDependencies() {
        // The field carries no annotation, so every flag in the expected binding is false and
        // annotations is empty.
        String script = """
            %dw 2.8
            
            type SimpleQueryBuilderProperty = {
                operator: String
            }
            ---
            SimpleQueryBuilderProperty
            """;

        DWType compiledType = QueryBuilderTestUtils.compileScript(script);
        ObjectType objectType = (ObjectType) compiledType;

        KeyValuePairType fieldType = (KeyValuePairType) Arrays.stream(objectType.getProperties())
            .filter(prop -> "operator".equals(prop.getKeyName()))
            .findFirst()
            .orElseThrow();

        // Unlike createMockOperationModelWithQueryBuilder, this model also has a resolved value
        // provider for the field.
        OperationModel operationModel = createOperationModelWithQueryBuilderInputResolvedProviders(
            """
                {
                  "operator": {
                    "valueProvider": "operatorsValueProvider"
                  }
                }
                """);

        Optional<String> result = bindingSupport.getPropertyBinding(operationModel, fieldType, List.of("operator"));

        Assertions.assertTrue(result.isPresent());
        // When a query-builder model also has a resolved provider, both parts share one provider
        // object: operation, operationKind and dependsOn come first, then
        // queryBuilderParameterBinding.
        String expected = """
            {
              "provider": {
                "operation": "operatorsValueProvider",
                "operationKind": "ValueProvider",
                "dependsOn": [],
                "queryBuilderParameterBinding": {
                  "isFilter": false,
                  "isFieldSelector": false,
                  "isOrderBy": false,
                  "discriminators": []
                }
              },
              "annotations": {}
            }
            """;

        var actualJson = JsonParser.parseString(result.get());
        var expectedJson = JsonParser.parseString(expected);
        Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
      }

      @Test
      @DisplayName("Fields Value Provider with Dependencies and Field Selector")
      void testFieldsValueProviderWithDependenciesAndFieldSelector() {
        String script = """
            %dw 2.8
            
            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "flow.fieldSelector")
            annotation FieldSelector(value: {} = {})
            
            type QueryBuilderFieldsType = {
                projectedFields: @FieldSelector() Array<String>
            }
            ---
            QueryBuilderFieldsType
            """;

        DWType compiledType = QueryBuilderTestUtils.compileScript(script);
        ObjectType objectType = (ObjectType) compiledType;

        KeyValuePairType fieldType = (KeyValuePairType) Arrays.stream(objectType.getProperties())
            .filter(prop -> "projectedFields".equals(prop.getKeyName()))
            .findFirst()
            .orElseThrow();

        // Combines a dependency on objectType with the field-selector annotation, so both
        // dependsOn and isFieldSelector are expected.
        OperationModel operationModel = createOperationModelWithQueryBuilderInputResolvedProviders(
            """
                {
                  "projectedFields": {
                    "valueProvider": "queryBuilderFieldsValueProvider",
                    "dependencies": {
                      "objectType": "objectType"
                    }
                  }
                }
                """);

        Optional<String> result = bindingSupport.getPropertyBinding(operationModel, fieldType, List.of("projectedFields"));

        Assertions.assertTrue(result.isPresent());
        // The provider part and the query-builder part appear together; annotations echo
        // flow.fieldSelector with its empty default.
        String expected = """
            {
              "provider": {
                "operation": "queryBuilderFieldsValueProvider",
                "operationKind": "ValueProvider",
                "dependsOn": [
                  {
                    "parameterPath": [
                      "objectType"
                    ],
                    "inputPath": [
                      "objectType"
                    ]
                  }
                ],
                "queryBuilderParameterBinding": {
                  "isFilter": false,
                  "isFieldSelector": true,
                  "isOrderBy": false,
                  "discriminators": []
                }
              },
              "annotations": {"flow.fieldSelector":{}}
            }
            """;

        var actualJson = JsonParser.parseString(result.get());
        var expectedJson = JsonParser.parseString(expected);
        Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
      }

      @Test
      @DisplayName("Filter Discriminators Value Provider with Discriminator Values")
      void testFilterDiscriminatorsValueProviderWithDiscriminatorValues() {
        // The Discriminators annotation takes an Array<String> value, and this field sets it to
        // three entries.
        String script = """
            %dw 2.8
            
            @AnnotationTarget(targets = ["TypeExpression"])
            @Metadata(key = "discriminators")
            annotation Discriminators(value: Array<String> = [])
            
            type FilterDiscriminatorType = {
                filterType: @Discriminators(value = ["NONE", "AND", "OR"]) String
            }
            ---
            FilterDiscriminatorType
            """;

        DWType compiledType = QueryBuilderTestUtils.compileScript(script);
        ObjectType objectType = (ObjectType) compiledType;

        KeyValuePairType fieldType = (KeyValuePairType) Arrays.stream(objectType.getProperties())
            .filter(prop -> "filterType".equals(prop.getKeyName()))
            .findFirst()
            .orElseThrow();

        OperationModel operationModel = createOperationModelWithQueryBuilderInputResolvedProviders(
            """
                {
                  "filterType": {
                    "valueProvider": "filterDiscriminatorsValueProvider"
                  }
                }
                """);

        Optional<String> result = bindingSupport.getPropertyBinding(operationModel, fieldType, List.of("filterType"));

        Assertions.assertTrue(result.isPresent());
        // The three values appear twice: as the discriminators list of the query-builder binding,
        // and nested under a "discriminators" key inside the annotation entry of the same name.
        // Their order is kept as written in the script.
        String expected = """
            {
              "provider": {
                "operation": "filterDiscriminatorsValueProvider",
                "operationKind": "ValueProvider",
                "dependsOn": [],
                "queryBuilderParameterBinding": {
                  "isFilter": false,
                  "isFieldSelector": false,
                  "isOrderBy": false,
                  "discriminators": ["NONE", "AND", "OR"]
                }
              },
              "annotations":{"discriminators":{"discriminators":["NONE","AND","OR"]}}
            }
            """;

        var actualJson = JsonParser.parseString(result.get());
        var expectedJson = JsonParser.parseString(expected);
        Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
      }

      @Test
      @DisplayName("Fields Value Provider without Field Selector")
      void testFieldsValueProviderWithoutFieldSelector() {
        // Uses the same provider and dependency as the field-selector case but no annotation, so
        // isFieldSelector is expected to be false; the flag depends on the annotation, not on the
        // provider.
        String script = """
            %dw 2.8
            
            type QueryBuilderFieldsType = {
                availableFields: Array<String>
            }
            ---
            QueryBuilderFieldsType
            """;

        DWType compiledType = QueryBuilderTestUtils.compileScript(script);
        ObjectType objectType = (ObjectType) compiledType;

        KeyValuePairType fieldType = (KeyValuePairType) Arrays.stream(objectType.getProperties())
            .filter(prop -> "availableFields".equals(prop.getKeyName()))
            .findFirst()
            .orElseThrow();

        OperationModel operationModel = createOperationModelWithQueryBuilderInputResolvedProviders(
            """
                {
                  "availableFields": {
                    "valueProvider": "queryBuilderFieldsValueProvider",
                    "dependencies": {
                      "objectType": "objectType"
                    }
                  }
                }
                """);

        Optional<String> result = bindingSupport.getPropertyBinding(operationModel, fieldType, List.of("availableFields"));

        Assertions.assertTrue(result.isPresent());
        String expected = """
            {
              "provider": {
                "operation": "queryBuilderFieldsValueProvider",
                "operationKind": "ValueProvider",
                "dependsOn": [
                  {
                    "parameterPath": [
                      "objectType"
                    ],
                    "inputPath": [
                      "objectType"
                    ]
                  }
                ],
                "queryBuilderParameterBinding": {
                  "isFilter": false,
                  "isFieldSelector": false,
                  "isOrderBy": false,
                  "discriminators": []
                }
              },
              "annotations": {}
            }
            """;

        var actualJson = JsonParser.parseString(result.get());
        var expectedJson = JsonParser.parseString(expected);
        Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
      }
    }
  }

  @Nested
  @DisplayName("Value Provider Bindings")
  class ValueProviderBindings {

    @Test
    @DisplayName("Record Type Value Provider Binding")
    public void testRecordTypeValueProviderBinding() {
      // Non-query-builder model with a value provider on an input parameter and no dependencies.
      OperationModel operationModel = createOperationModelWithInputResolvedProviders(
          """
              {
                "recordType": {
                  "valueProvider": "recordTypeValueProvider"
                }
              }
              """);
      // The field type is null, so annotations are expected to be empty.
      var recordType = bindingSupport.getInParameterBinding(operationModel, null, "recordType");
      Assertions.assertTrue(recordType.isPresent());
      // Because the model is not a query builder, no queryBuilderParameterBinding key is expected.
      var expected = """
            {
              "provider":{
                "operation": "recordTypeValueProvider",
                "operationKind": "ValueProvider",
                "dependsOn":[]
              },
              "annotations":{}
          }""";
      var actualJson = JsonParser.parseString(recordType.get());
      var expectedJson = JsonParser.parseString(expected);
      Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
    }
  }

  @Nested
  @DisplayName("Type Provider Bindings")
  class TypeProviderBindings {

    @Test
    @DisplayName("Input Record Metadata Provider with Dependencies")
    public void testInputRecordMetadataProviderWithDependencies() {
      // Type provider with one dependency on a field named body, in the same shape as the
      // single-dependency input test.
      OperationModel operationModel = createOperationModelWithInputResolvedProviders(
          """
              {
                "body": {
                  "typeProvider": "inputRecordMetadataProvider",
                  "dependencies": {
                    "recordType": "recordType"
                  }
                }
              }
              """);
      var recordType = bindingSupport.getInParameterBinding(operationModel, null, "body");
      Assertions.assertTrue(recordType.isPresent());
      // The expected dependsOn has one entry whose parameter and input paths are both recordType,
      // built from the single dependency in the shorthand.
      var expected = """
                {
                  "provider":{
                    "operation": "inputRecordMetadataProvider",
                    "operationKind": "TypeProvider",
                    "dependsOn":[
                      {
                        "parameterPath":["recordType"],
                        "inputPath":["recordType"]
                      }
                    ]
                  },
                  "annotations":{}
                }
          """;
      var actualJson = JsonParser.parseString(recordType.get());
      var expectedJson = JsonParser.parseString(expected);

      Assertions.assertEquals(expectedJson.toString(), actualJson.toString());
    }
  }

  // Helper methods

  private OperationModel createMockOperationModelWithQueryBuilder() {
    // Query-builder model with no resolved input providers and a null output map, for cases that
    // test annotations alone.
    return createOperationModel(true, Map.of(), null);
  }

  /**
   * Builds an OperationModel through its builder. Only the input TypeModel is stubbed, to return
   * the compiled DWType; the output and error types are bare mocks. One of the two provider maps
   * is null in every caller.
   */
  private OperationModel createOperationModel(
                                              boolean isQueryBuilder,
                                              Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> inputResolvedProviders,
                                              Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> outputResolvedProviders) {

    TypeModel inputType = Mockito.mock(TypeModel.class);
    // The script is compiled again on every call rather than cached, so each model gets its own
    // compiled type.
    DWType dwType = isQueryBuilder ? QueryBuilderTestUtils.compileScript(OPERATION_WITH_FULL_QB) : createBasicDWType();
    Mockito.when(inputType.getDataType()).thenReturn(dwType);

    return OperationModel.builder()
        .withName("operationName")
        .withDisplayName("display name")
        .withOutputType(Mockito.mock(TypeModel.class))
        .withInputType(inputType)
        .withErrorOutputType(Mockito.mock(TypeModel.class))
        .resolvedInputProviders(inputResolvedProviders)
        .resolvedOutputProviders(outputResolvedProviders)
        .build();
  }

  /**
   * Minimal one-field object type used as the input type of models that are not query builders.
   */
  private DWType createBasicDWType() {
    String basicScript = """
        %dw 2.8
        
        type BasicType = {
            field: String
        }
        ---
        BasicType
        """;
    return QueryBuilderTestUtils.compileScript(basicScript);
  }

  /**
   * Providers go to the input side and the output map stays null.
   */
  private OperationModel createOperationModelWithInputResolvedProviders(String providersJson) {
    return createOperationModel(false, parseResolvedProviders(providersJson), null);
  }

  /**
   * Same as the input-provider helper, but the input type comes from OPERATION_WITH_FULL_QB.
   */
  private OperationModel createOperationModelWithQueryBuilderInputResolvedProviders(String providersJson) {
    return createOperationModel(true, parseResolvedProviders(providersJson), null);
  }

  /**
   * Output-side variant; the input map is null, and the empty key "" in the shorthand stands for
   * the output root.
   */
  private OperationModel createOperationModelWithOutputResolvedProviders(String providersJson) {
    return createOperationModel(false, null, parseResolvedProviders(providersJson));
  }

  /**
   * Turns the shorthand {"field": {"valueProvider"?, "typeProvider"?, "dependencies"?: {"param":
   * "input"}}} into resolved-provider entries. For example, {"body": {"typeProvider": "p",
   * "dependencies": {"recordType": "recordType"}}} yields one entry with key path [body] and a
   * type-provider reference named p with one argument.
   */
  private Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> parseResolvedProviders(String json) {
    // A null or blank string yields an immutable empty map instead of a parse error.
    if (json == null || json.trim().isEmpty()) {
      return Map.of();
    }

    Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> result = new HashMap<>();
    JsonElement jsonElement = JsonParser.parseString(json);
    JsonObject rootObject = jsonElement.getAsJsonObject();

    // Gson's JsonObject keeps document order, so fields and their dependencies are processed in
    // the order they are written.
    for (Map.Entry<String, JsonElement> entry : rootObject.entrySet()) {
      String fieldName = entry.getKey();
      JsonObject fieldConfig = entry.getValue().getAsJsonObject();

      String valueProvider = null;
      String typeProvider = null;
      List<ProviderArgument> dependencies = new ArrayList<>();

      // Both provider keys are optional and can appear together; a missing one stays null, and
      // addProviderToMap then leaves that slot empty.
      if (fieldConfig.has("valueProvider")) {
        valueProvider = fieldConfig.get("valueProvider").getAsString();
      }

      if (fieldConfig.has("typeProvider")) {
        typeProvider = fieldConfig.get("typeProvider").getAsString();
      }

      if (fieldConfig.has("dependencies")) {
        JsonObject deps = fieldConfig.get("dependencies").getAsJsonObject();
        for (Map.Entry<String, JsonElement> depEntry : deps.entrySet()) {
          String paramPath = depEntry.getKey();
          // getAsString requires a JSON primitive, so a dependency value written as an object or
          // array would throw here.
          String inputPath = depEntry.getValue().getAsString();

          // The parameter-side selector is built with true and the input-side selector with false.
          // Each path is one segment, so a dotted name such as a.b stays a single segment and is
          // not split.
          dependencies.add(new ProviderArgument(
              new ObjectFieldSelector(true, List.of(paramPath)),
              new ObjectFieldSelector(false, List.of(inputPath))));
        }
      }

      addProviderToMap(result, fieldName, valueProvider, typeProvider, dependencies);
    }

    return result;
  }

  private void addProviderToMap(Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> map,
                                String fieldName, String valueProvider, String typeProvider,
                                List<ProviderArgument> dependencies) {
    // When both providers are present they share the same dependency list instance.
    ProviderReference vpRef = valueProvider != null ? new ProviderReference(valueProvider, dependencies) : null;
    ProviderReference tpRef = typeProvider != null ? new ProviderReference(typeProvider, dependencies) : null;

    ObjectFieldSelector selector;
    // An empty name maps to an empty path; every other name becomes a one-segment path built from
    // an array.
    if (fieldName.isEmpty()) {
      selector = new ObjectFieldSelector(false, List.of());
    } else {
      selector = new ObjectFieldSelector(false, new String[] {fieldName});
    }

    // ProviderReferences takes the value-provider slot first and the type-provider slot second.
    map.put(selector, new ExecutableComponentModel.ProviderReferences(vpRef, tpRef));
  }
}
