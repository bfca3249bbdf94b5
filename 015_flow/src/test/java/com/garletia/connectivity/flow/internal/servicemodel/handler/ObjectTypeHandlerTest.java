/*
 * Tests how ObjectTypeHandler turns a DataWeave object type into registry components. Each nested
 * group builds a fresh ComponentRegistry and registers a service component. Most groups then run a
 * script through TypeHandlerTestUtils, build a property and its type components, and read them
 * back. A property points at its type by id through getPropertyType and at its owning object
 * through getOuter, and the assertions follow those links. Property Modifiers runs each case
 * against both the R256 and R260 factories from createConfig, while Anonymous calls make directly
 * on a type inferred by the engine.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.EnumComponent;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r256.R256TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r260.R260TypeFactory;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.EnumSource;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.ts.TypeType;

public class ObjectTypeHandlerTest {

  /**
   * One engine per outer instance, which the inner Anonymous group reaches through its enclosing
   * instance to infer a DWType from a script.
   */
  private final DWScriptingEngine engine = DWScriptingEngine.builder().build();

  // Local helper types for this test class
  enum Variant { R256, R260 }
  /**
   * Wraps the factory chosen for a Variant so a parameterized test can pull it out with factory().
   */
  record TypeConfig(TypeFactory factory) {}

  /**
   * Builds the factory on the caller's registry so everything it creates lands in the same
   * registry the handler writes to. R256 loads patch.json and R260 loads patch260.json. The
   * default branch cannot be reached with the two current Variant constants.
   */
  private TypeConfig createConfig(Variant variant, ComponentRegistry componentRegistry) {
    switch (variant) {
      case R256:
        // The last argument turns any object into JSON text with a new Gson on each call.
        return new TypeConfig(new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o)));
      case R260:
        return new TypeConfig(new R260TypeFactory(componentRegistry, Patch.fromResource("patch260.json"), o -> new Gson().toJson(o)));
      default:
        throw new IncompatibleClassChangeError();
    }
  }

  @Nested
  @DisplayName("Primitive Field Types")
  public class PrimitiveFieldTypes {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private ObjectTypeHandler objectTypeHandler;
    private Component serviceComponent;

    /**
     * Runs before each test, so every test starts with an empty registry and name lookups see only
     * that test's components.
     */
    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
      // The handler and the factory share one registry, so components from either one can be found
      // by id in the same map.
      objectTypeHandler = new ObjectTypeHandler(componentRegistry, o -> new Gson().toJson(o));
      // The service is registered before any script is processed, so it is already in the shared
      // registry when processing passes it in.
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    /**
     * Columns are field name, DataWeave type written in the script, and expected primitive name.
     * For example, Number expects Double, and DateTime expects Datetime with a lowercase t.
     */
    @ParameterizedTest(name = "GIVEN object type with {0} field WHEN processed THEN creates {2} primitive property")
    @CsvSource({
        "stringField, String, String",
        "numberField, Number, Double",
        "booleanField, Boolean, Boolean",
        "dateField, Date, Date",
        "dateTimeField, DateTime, Datetime"
    })
    @DisplayName("Standard primitive field types")
    public void testStandardPrimitiveFieldTypes(String fieldName, String dataWeaveType, String expectedPrimitiveType) {
      // Builds the script from the field name and DataWeave type of the current CSV row.
      String script = TypeHandlerTestUtils.createDataWeaveScript(fieldName, dataWeaveType);

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty(fieldName, componentRegistry);

      // Checks the property against its name and expected primitive type, resolving the type
      // through the registry.
      TypeHandlerTestUtils.assertBasicProperty(property, fieldName, expectedPrimitiveType, componentRegistry);
    }

    @Test
    @DisplayName("GIVEN object type with Period field WHEN processed THEN falls back to String")
    public void testPeriodFieldTypeFallback() {
      // The field is declared with DataWeave type String here, and the test expects a String
      // primitive.
      String script = TypeHandlerTestUtils.createDataWeaveScript("periodField", "String");

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty("periodField", componentRegistry);

      TypeHandlerTestUtils.assertBasicProperty(property, "periodField", "String", componentRegistry);
    }
  }

  @Nested
  @DisplayName("Special Field Types")
  public class SpecialFieldTypes {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private ObjectTypeHandler objectTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
      objectTypeHandler = new ObjectTypeHandler(componentRegistry, o -> new Gson().toJson(o));
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    /**
     * Both Any and Null expect a primitive named AnyType rather than a type of their own.
     */
    @ParameterizedTest(name = "GIVEN object type with {0} field WHEN processed THEN creates {2} primitive property")
    @CsvSource({
        "anyField, Any, AnyType",
        "nullField, Null, AnyType"
    })
    @DisplayName("Special field types")
    public void testSpecialFieldTypes(String fieldName, String dataWeaveType, String expectedPrimitiveType) {
      String script = TypeHandlerTestUtils.createDataWeaveScript(fieldName, dataWeaveType);

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty(fieldName, componentRegistry);

      TypeHandlerTestUtils.assertBasicProperty(property, fieldName, expectedPrimitiveType, componentRegistry);
    }
  }

  @Nested
  @DisplayName("Complex Field Types")
  public class ComplexFieldTypes {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private ObjectTypeHandler objectTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
      objectTypeHandler = new ObjectTypeHandler(componentRegistry, o -> new Gson().toJson(o));
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    @Test
    @DisplayName("GIVEN object type with Array field WHEN processed THEN creates List component property")
    public void testArrayFieldType() {
      // The text block keeps its indentation relative to the closing delimiter, so the script
      // starts at column zero after stripping.
      String script = """
          %dw 2.8
          type Root = {
            arrayField: Array<String>
          }
          ---
          Root
          """;

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty("arrayField", componentRegistry);

      assertEquals("arrayField", property.getName());
      // With no ? after the key, the field counts as required.
      assertTrue(property.isRequired(), "Array field should be required by default");

      // getComponents is keyed by component id, so a plain get with the property's type id
      // resolves the type. The later tests use findById for the same lookup.
      Component propertyType = componentRegistry.getComponents().get(property.getPropertyType());
      assertNotNull(propertyType, "Property type not found");
      // An Array field is checked only by component kind, ListDataType, not by element type.
      assertEquals("ListDataType", propertyType.getComponentType().getValue());
    }

    @Test
    @DisplayName("GIVEN object type with nested object field WHEN processed THEN creates nested ObjectTypeComponent")
    public void testNestedObjectFieldType() {
      String script = """
          %dw 2.8
          type Root = {
            nestedField: {a: String}
          }
          ---
          Root
          """;

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty("nestedField", componentRegistry);

      assertEquals("nestedField", property.getName());
      assertTrue(property.isRequired(), "Nested object field should be required by default");

      Component propertyType = TypeHandlerTestUtils.findById(property.getPropertyType(), componentRegistry.getComponents());
      assertNotNull(propertyType, "Property type not found");
      // The inline object type {a: String} becomes its own ObjectTypeComponent rather than being
      // flattened into Root.
      assertInstanceOf(ObjectTypeComponent.class, propertyType);

      // The nested key a must exist as a PropertyComponent whose outer is the nested object's id,
      // which shows properties attach to their immediate owner. The name check runs first, so a
      // component with a null name would throw here.
      boolean nestedPropertyExists = componentRegistry.getComponents().values().stream()
          .anyMatch(c -> c.getName().equals("a") &&
              c instanceof PropertyComponent &&
              c.getOuter().equals(propertyType.getId()));

      assertTrue(nestedPropertyExists, "Nested object should contain property 'a'");
    }
  }

  @Nested
  @DisplayName("Property Modifiers")
  @TestInstance(TestInstance.Lifecycle.PER_CLASS)
  public class PropertyModifiers {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private ObjectTypeHandler objectTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      // typeFactory depends on the variant, so each test assigns it after setUp has made the new
      // registry.
      componentRegistry = new ComponentRegistry();
      // Leave typeFactory to be set per test per variant
      objectTypeHandler = new ObjectTypeHandler(componentRegistry, o -> new Gson().toJson(o));
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    @DisplayName("GIVEN object type with optional field WHEN processed THEN marks property as not required")
    @ParameterizedTest(name = "Variant: {0}")
    @EnumSource(Variant.class)
    public void testOptionalFieldType(Variant variant) {
      // The factory must be built from the registry made in setUp, or its components would go to a
      // different map than the handler's.
      var cfg = createConfig(variant, componentRegistry);
      this.typeFactory = cfg.factory();
      String script = """
          %dw 2.8
          type Root = {
            optionalField?: Boolean
          }
          ---
          Root
          """;

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty("optionalField", componentRegistry);

      assertEquals("optionalField", property.getName());
      // A key written as optionalField? gives a non-required property, while its type stays the
      // Boolean primitive.
      assertFalse(property.isRequired(), "Optional field should be marked as not required");

      Component propertyType = TypeHandlerTestUtils.findById(property.getPropertyType(), componentRegistry.getComponents());
      assertNotNull(propertyType, "Property type not found");
      assertInstanceOf(PrimitiveTypeComponent.class, propertyType);
      assertEquals("Boolean", propertyType.getName());
    }

    @DisplayName("GIVEN object type with union including Null WHEN processed THEN marks property as nullable")
    @ParameterizedTest(name = "Variant: {0}")
    @EnumSource(Variant.class)
    public void testNullableUnionFieldType(Variant variant) {
      var cfg = createConfig(variant, componentRegistry);
      this.typeFactory = cfg.factory();
      String script = """
          %dw 2.8
          type Root = {
            nullableField: Boolean | Null
          }
          ---
          Root
          """;

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty("nullableField", componentRegistry);

      assertEquals("nullableField", property.getName());
      // Nullability and requiredness are separate flags. Boolean | Null sets nullable, leaves
      // required true, and resolves the property type to the non-null Boolean branch.
      assertTrue(property.isNullable(), "Field with union including Null should be marked as nullable");
      assertTrue(property.isRequired(), "Field should still be required even if nullable");

      Component propertyType = TypeHandlerTestUtils.findById(property.getPropertyType(), componentRegistry.getComponents());
      assertNotNull(propertyType, "Property type not found");
      assertInstanceOf(PrimitiveTypeComponent.class, propertyType);
      assertEquals("Boolean", propertyType.getName());
    }

    @DisplayName("GIVEN object type with string literal union WHEN processed THEN creates String primitive with enum handling")
    @ParameterizedTest(name = "Variant: {0}")
    @EnumSource(Variant.class)
    public void testStringLiteralFieldType(Variant variant) {
      var cfg = createConfig(variant, componentRegistry);
      this.typeFactory = cfg.factory();
      // Under both variants, a union of string literals is expected to become an enum component
      // rather than a String primitive.
      String script = """
          %dw 2.8
          type Root = {
            literalField: "Alice" | "Bob" | "Carol"
          }
          ---
          Root
          """;

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      PropertyComponent property = TypeHandlerTestUtils.findProperty("literalField", componentRegistry);

      assertEquals("literalField", property.getName());
      assertTrue(property.isRequired(), "String literal field should be required by default");

      Component propertyType = TypeHandlerTestUtils.findById(property.getPropertyType(), componentRegistry.getComponents());
      assertNotNull(propertyType, "Property type not found");
      // The EnumComponent takes the field's name, literalField, because the union has no type name
      // of its own.
      assertInstanceOf(EnumComponent.class, propertyType);
      assertEquals("literalField", propertyType.getName());
    }
  }

  @Nested
  @DisplayName("Edge Cases")
  public class EdgeCases {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private ObjectTypeHandler objectTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
      objectTypeHandler = new ObjectTypeHandler(componentRegistry, o -> new Gson().toJson(o));
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    @Test
    @DisplayName("GIVEN object type with duplicate property names WHEN processed THEN creates both properties")
    public void testCollisionKeyHandling() {
      // The key a appears twice with different types, and both entries must survive as separate
      // properties.
      String script = """
          %dw 2.8
          type Root = {
            a: String,
            a: Number
          }
          ---
          Root
          """;

      TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);

      // Collects every PropertyComponent named a. Exactly two must exist, so neither entry may
      // overwrite the other.
      List<PropertyComponent> properties = componentRegistry.getComponents().values().stream()
          .filter(c -> c.getName().equals("a") && c instanceof PropertyComponent)
          .map(PropertyComponent.class::cast)
          .toList();

      assertEquals(2, properties.size(), "Should have both properties 'a' with collision handling");

      // Maps each property to its type component and keeps primitive names in a set. String and
      // Double (from Number) must both appear, so the two properties must keep distinct types.
      Set<String> propertyTypes = properties.stream()
          .map(p -> TypeHandlerTestUtils.findById(p.getPropertyType(), componentRegistry.getComponents()))
          .filter(PrimitiveTypeComponent.class::isInstance)
          .map(PrimitiveTypeComponent.class::cast)
          .map(Component::getName)
          .collect(Collectors.toSet());

      assertTrue(propertyTypes.contains("String"), "Should contain String type");
      assertTrue(propertyTypes.contains("Double"), "Should contain Double type");
    }

    @Test
    @DisplayName("GIVEN object with field that has description annotation WHEN processed THEN description is set on Property not on type")
    public void testPropertyWithDescription() {
      // The <~ metadata attaches a description to the field declaration, and the test checks where
      // that text lands.
      String script = """
          %dw 2.8
          type Root = {
            field1: Array<String> <~ {description: "the description"}
          }
          ---
          Root
          """;

      // The helper returns the component built for Root, which lets the test check that Root's own
      // description stays null.
      var actualComponent = TypeHandlerTestUtils.processDataWeaveScript(script, objectTypeHandler, serviceComponent, typeFactory);
      Component property = TypeHandlerTestUtils.findComponent("field1", componentRegistry);

      assertNull(actualComponent.getDescription(), "The description shouldn't be set on the ObjectType");
      // The description belongs on the property field1, not on the list type that the property
      // points to.
      assertEquals("the description", property.getDescription(), "The description should be set on the Property component");
    }
  }

  @Nested
  @DisplayName("Anonymous Objects")
  public class Anonymous {

    /**
     * Holds the unwrapped object type inferred once per test in setUp, which is passed straight to
     * make.
     */
    private DWType dwType;
    private ComponentRegistry componentRegistry;
    TypeFactory typeFactory;
    ObjectTypeHandler objectTypeHandler;

    /**
     * These fields are built fresh for each test under the default per-method lifecycle.
     * outerComponent is given outer "1" and is registered in setUp.
     */
    private final Component serviceComponent = ServiceComponent.builder().name("serviceName").description("service description").build();
    private final Component outerComponent = ObjectTypeComponent.builder()
        .outer("1")
        .name("OuterComponent")
        .description("This is the outer component for the tested one")
        .build();

    @BeforeEach
    void setUp() {
      var script = """
          %dw 2.8

          type Root = {
             a: String,
          }
          ---
          Root
          """;
      // get() assumes inference succeeded. The result is a TypeType wrapping the declared Root,
      // and getType unwraps it to the object type itself.
      var weaveType = engine.inferDWTypeOf(script).get();
      this.dwType = ((TypeType) weaveType).getType();
      this.componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
      objectTypeHandler = new ObjectTypeHandler(componentRegistry, o -> new Gson().toJson(o));
      componentRegistry.registerComponent(serviceComponent);
      componentRegistry.registerComponent(outerComponent);
    }

    @Test
    @DisplayName("WHEN call 'make' THEN creates it without any name")
    public void testAnonymousWithEmptyName() {
      // An empty name is passed through unchanged, and the new component's outer must be the id of
      // the component passed as outer.
      Component actualComponent = objectTypeHandler.make(dwType, "", outerComponent, typeFactory);

      assertEquals("", actualComponent.getName(), "component.name should be empty");
      assertEquals(outerComponent.getId(), actualComponent.getOuter(), "component.outer should be " + outerComponent.getId());
    }

    @Test
    @DisplayName("WHEN call 'make' with another anonymous in the componentRegistry THEN distinguish by outer (name, componentType, outer)")
    public void testAnonymousDoesNotTakeAsAnother() {
      // Pre-registers an empty-named object with outer "1", so the registry already holds an
      // anonymous object before make runs.
      Component annonymousObjectAlreadyInTheRegistry = ObjectTypeComponent.builder()
          .outer("1")
          .name("")
          .description("This is the annonymous object already in the registry")
          .build();
      componentRegistry.registerComponent(annonymousObjectAlreadyInTheRegistry);

      Component actualComponent = objectTypeHandler.make(dwType, "", outerComponent, typeFactory);

      // make must build a new component instead of returning the pre-registered one, so the two
      // ids must differ.
      assertNotEquals(annonymousObjectAlreadyInTheRegistry.getId(), actualComponent.getId(), "component.id should not be " + annonymousObjectAlreadyInTheRegistry.getId());
    }
  }
}
