/*
 * Exercises IntersectionTypeHandler on DataWeave intersection types inferred by the scripting
 * engine, with nested classes for object merging, primitive intersections and property collisions.
 * Before every test, each nested class builds a fresh registry, factory and handler and registers
 * a service component, which is then passed as the outer component. Because of this, properties
 * found by name in the registry come only from the current test. Object intersections are expected
 * to yield one ObjectTypeComponent whose properties share a parent and keep their annotations.
 * Number & String is expected to fail with a missing-handler error, and the disabled collision
 * tests expect a union error.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import static com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeHandlerTestUtils.assertPropertyType;
import static com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeHandlerTestUtils.findProperty;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ObjectTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.WeaveType;

public class IntersectionTypeHandlerTest {

  /**
   * The nested classes are inner classes, so their tests reach this engine through the enclosing
   * test instance.
   */
  private final DataWeaveScriptingEngine engine = new DataWeaveScriptingEngine();

  @Nested
  @DisplayName("Basic Intersections")
  public class BasicIntersections {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private IntersectionTypeHandler intersectionTypeHandler;
    private Component serviceComponent;

    /**
     * Rebuilt before each test so that findProperty, which searches the whole registry by name,
     * never sees properties left by another test.
     */
    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
      // The handler gets a Patch from the no-argument constructor, while the factory loads its
      // Patch from the patch.json resource.
      intersectionTypeHandler = new IntersectionTypeHandler(componentRegistry, new Patch());
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    @Test
    @DisplayName("GIVEN intersection of object types without collision WHEN processed THEN merges all properties")
    public void testIntersectionWithoutCollision() {
      // Root intersects two inline objects with the named type Test; labels are set on both Test
      // and its name field, so the merge must carry annotations across from a referenced type.
      String script = """
              %dw 2.8
              type Root = {age: Number} & Test & {id : Number}

              type Test = {
                name: String <~ {label: "Label for Test.name"}
              } <~ {label : "Label for Test"}
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      // The service component is passed as outer, so the merged component's outer should equal its
      // id.
      Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      Assertions.assertInstanceOf(ObjectTypeComponent.class, actualComponent,
          "Intersection should resolve to ObjectTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());
      Assertions.assertEquals("Root", actualComponent.getName(), "Component name should be 'Root'");
      Assertions.assertEquals(serviceComponent.getId(), actualComponent.getOuter(),
          "Component outer should reference the service component");

      // The lookup works by name alone because each of age, name and id is declared exactly once
      // in the script.
      PropertyComponent ageProperty = findProperty("age", componentRegistry);
      PropertyComponent nameProperty = findProperty("name", componentRegistry);
      PropertyComponent idProperty = findProperty("id", componentRegistry);

      String ageParent = ageProperty.getOuter();
      String nameParent = nameProperty.getOuter();
      String idParent = idProperty.getOuter();

      // Equal parents show that the three properties were attached to one merged object rather
      // than to one object per operand.
      Assertions.assertEquals(ageParent, nameParent, "Age parent should be the same as Name parent");
      Assertions.assertEquals(nameParent, idParent, "Id parent should be the same as Name parent");

      // A DataWeave Number is expected to become the Double primitive, while String stays String.
      assertPropertyType(ageProperty, "Double", componentRegistry);
      assertPropertyType(nameProperty, "String", componentRegistry);
      assertPropertyType(idProperty, "Double", componentRegistry);

      // None of the fields is declared optional with a question mark, so each is expected to be
      // required.
      Assertions.assertTrue(ageProperty.isRequired(), "Age property should be required by default");
      Assertions.assertTrue(nameProperty.isRequired(), "Name property should be required by default");
      Assertions.assertTrue(idProperty.isRequired(), "Id property should be required by default");

      // Only the field-level label is checked; the label on Test itself is not asserted anywhere.
      Assertions.assertEquals("Label for Test.name", nameProperty.getLabel(),
          "Name property should preserve label from Test type");
    }

    @Test
    @DisplayName("GIVEN intersection with metadata preservation WHEN processed THEN preserves all metadata")
    public void testIntersectionWithMetadataPreservation() {
      // Descriptions sit on a field of the first operand, on a field of Test and on Test itself;
      // the test asserts only the two field-level ones.
      String script = """
              %dw 2.8
              type Root = {age: Number <~ {description: "Age description"}} & Test

              type Test = {
                name: String <~ {label: "Name label", description: "Name description"}
              } <~ {description: "Test type description"}
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      Assertions.assertTrue(actualComponent instanceof ObjectTypeComponent,
          "Intersection with metadata should resolve to ObjectTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());

      PropertyComponent ageProperty = findProperty("age", componentRegistry);
      PropertyComponent nameProperty = findProperty("name", componentRegistry);

      Assertions.assertEquals("Age description", ageProperty.getDescription(),
          "Age property should preserve description from first intersection type");
      Assertions.assertEquals("Name label", nameProperty.getLabel(),
          "Name property should preserve label from Test type");
      Assertions.assertEquals("Name description", nameProperty.getDescription(),
          "Name property should preserve description from Test type");
    }
  }

  @Nested
  @DisplayName("Primitive Intersections")
  public class PrimitiveIntersections {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private IntersectionTypeHandler intersectionTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
      intersectionTypeHandler = new IntersectionTypeHandler(componentRegistry, new Patch());
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    @Test
    @DisplayName("GIVEN intersection involving incompatible primitives WHEN processed THEN handles NothingType gracefully")
    public void testIntersectionWithIncompatiblePrimitives() {
      // Number and String share no values, so the intersection is expected to infer to
      // NothingType, which the handler chain cannot map.
      String script = """
              %dw 2.8
              type Root = Number & String
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      // assertThrows returns the thrown exception so that its message can be inspected next.
      RuntimeException exception = Assertions.assertThrows(RuntimeException.class,
          () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
          "Incompatible primitive intersection should throw RuntimeException");

      // If the exception had no message, getMessage would return null and this contains call would
      // throw a NullPointerException rather than fail the assertion.
      Assertions.assertTrue(exception.getMessage().contains("No handler found for type NothingType"),
          "Exception message should indicate NothingType handler is missing, but was: "
              + exception.getMessage());
    }

    @Test
    @DisplayName("GIVEN intersection of compatible primitive types WHEN processed THEN produces correct result")
    public void testIntersectionCompatiblePrimitives() {
      // With identical operands, the result is expected to collapse to a single primitive instead
      // of an object.
      String script = """
              %dw 2.8
              type Root = String & String
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      Assertions.assertNotNull(actualComponent, "Compatible primitive intersection should produce a valid component");
      Assertions.assertTrue(actualComponent instanceof PrimitiveTypeComponent,
          "Compatible primitive intersection should produce a primitive type, but got: "
              + actualComponent.getClass().getSimpleName());
      // The component takes the primitive's name String, not the requested name Root, as it does
      // for object results.
      Assertions.assertEquals("String", actualComponent.getName(),
          "String & String intersection should resolve to String type");
    }
  }

  @Nested
  @DisplayName("Collision Handling")
  public class CollisionHandling {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private IntersectionTypeHandler intersectionTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
      intersectionTypeHandler = new IntersectionTypeHandler(componentRegistry, new Patch());
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    @Test
    @DisplayName("GIVEN intersection with conflicting array types WHEN processed THEN handles Union resolution")
    @Disabled
    public void testIntersectionArrayCollision() {
      // Both element object types declare age, one as Number and one as String, so merging the
      // arrays' element types meets a conflicting key.
      String script = """
              %dw 2.8
              type Root = Array<{age: Number}> & Array<Test>

              type Test = {
                name: String,
                age: String
              }
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      RuntimeException exception = Assertions.assertThrows(RuntimeException.class,
          () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
          "Array type collision intersection should throw RuntimeException");

      Assertions.assertTrue(exception.getMessage().contains("Not Heterogeneous Union"),
          "Exception message should indicate non-heterogeneous union error, but was: "
              + exception.getMessage());
    }

    @Test
    @DisplayName("GIVEN intersection with property type conflicts WHEN processed THEN handles Union errors gracefully")
    @Disabled
    public void testIntersectionPropertyTypeConflicts() {
      // The same key prop is declared as String on one side and Number on the other.
      String script = """
              %dw 2.8
              type Root = {prop: String} & {prop: Number}
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      RuntimeException exception = Assertions.assertThrows(RuntimeException.class,
          () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
          "Property type conflict intersection should throw RuntimeException");

      Assertions.assertTrue(exception.getMessage().contains("Not Heterogeneous Union"),
          "Exception message should indicate property type conflict results in union error, but was: "
              + exception.getMessage());
    }

    @Test
    @DisplayName("GIVEN complex intersection with nested conflicts WHEN processed THEN handles Union resolution errors")
    @Disabled
    public void testComplexIntersectionWithNestedConflicts() {
      // The operands agree on outer.prop and differ only two levels down, at nested.value, where
      // one side also adds extra.
      String script = """
              %dw 2.8
              type Root = {
                outer: {
                  prop: String,
                  nested: {value: Number}
                }
              } & {
                outer: {
                  prop: String,
                  nested: {value: String, extra: Boolean}
                }
              }
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      RuntimeException exception = Assertions.assertThrows(RuntimeException.class,
          () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
          "Complex nested conflict intersection should throw RuntimeException");

      Assertions.assertTrue(exception.getMessage().contains("Not Heterogeneous Union"),
          "Exception message should indicate complex nested conflicts result in union error, but was: "
              + exception.getMessage());
    }

    @Test
    @DisplayName("GIVEN intersection without conflicts WHEN processed THEN merges successfully")
    public void testIntersectionWithoutConflicts() {
      // This is the simplest successful merge: disjoint keys, with a expected as String and b
      // mapped from Number to Double.
      String script = """
              %dw 2.8
              type Root = {a: String} & {b: Number}
              ---
              Root
              """;
      final WeaveType weaveType = engine.inferTypeOf(script).get();
      final DWType dwType = ((TypeType) weaveType).getType();

      Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      Assertions.assertNotNull(actualComponent, "Non-conflicting intersection should produce a valid component");
      Assertions.assertEquals("Root", actualComponent.getName(),
          "Component name should be 'Root' for non-conflicting intersection");
      Assertions.assertTrue(actualComponent instanceof ObjectTypeComponent,
          "Non-conflicting intersection should resolve to an object type, but got: "
              + actualComponent.getClass().getSimpleName());

      PropertyComponent aProperty = findProperty("a", componentRegistry);
      PropertyComponent bProperty = findProperty("b", componentRegistry);

      assertPropertyType(aProperty, "String", componentRegistry);
      assertPropertyType(bProperty, "Double", componentRegistry);
    }
  }
}
