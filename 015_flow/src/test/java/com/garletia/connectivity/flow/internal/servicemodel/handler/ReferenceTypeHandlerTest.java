package com.garletia.connectivity.flow.internal.servicemodel.handler;

import static com.garletia.connectivity.flow.internal.servicemodel.handler.TypeHandlerTestUtils.findById;
import static com.garletia.connectivity.flow.internal.servicemodel.handler.TypeHandlerTestUtils.findProperty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.servicemodel.ArrayTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.OperationComponent;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r256.R256TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r260.R260TypeFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Tests for ReferenceTypeHandler. Basic scenarios cover sharing, metadata and naming of referenced
 * types, and collision tests cover name clashes with components already in the registry.
 */
public class ReferenceTypeHandlerTest {

  /**
   * Every DataWeave script in both nested groups is inferred through this one engine.
   */
  private final DWScriptingEngine engine = DWScriptingEngine.builder().build();

  @Nested
  @DisplayName("Basic Reference Scenarios")
  public class BasicReferenceScenarios {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private ObjectTypeHandler objectTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      // R256 factory with patch.json. Gson serialises any object passed to the factory as JSON
      // text.
      typeFactory =
          new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
      // The object handler shares the registry with the factory, so properties and types created
      // by either can be looked up through findProperty and findById.
      objectTypeHandler = new ObjectTypeHandler(componentRegistry, o -> new Gson().toJson(o));

      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      // The service is registered first so every component built in a test can use its id as
      // outer.
      componentRegistry.registerComponent(serviceComponent);
    }

    /**
     * Test recursive type resolution: GIVEN object with recursive reference WHEN processed THEN creates shared type
     * with individual property metadata.
     * <p>
     * This tests that recursive types (like Node with parent: Node, children: Array<Node>) properly work with the
     * ReferenceTypeHandler and maintain both proper type sharing and individual property metadata.
     */
    @Test
    @DisplayName("GIVEN object with recursive reference WHEN processed THEN creates shared type with individual property metadata")
    public void testRecursiveReferenceResolution() {
      // Given: Object with recursive reference
      String script = """
          %dw 2.8
          type Node = {
            name: String <~ {label: "Node name"},
            value: Number <~ {description: "Node value"},
            parent?: Node <~ {description: "Parent node reference"},
            children: Array<Node> <~ {description: "Child nodes array"}
          } <~ {description: "Recursive node structure"}
          ---
          Node
          """;

      DWType weaveType = engine.inferDWTypeOf(script).get();
      // A script whose body is a type name infers to a TypeType; getType unwraps it to the
      // declared type itself.
      DWType dwType = ((TypeType) weaveType).getType();

      // This goes through the type factory with no name. That is why the returned component's name
      // is asserted to be empty, unlike the tests that pass "Root" to the handler.
      Component actualComponent = typeFactory.make(dwType, serviceComponent);

      // Validate that the recursive type was correctly created as ObjectTypeComponent
      assertInstanceOf(ObjectTypeComponent.class, actualComponent,
          "Recursive type resolution should create ObjectTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());


      // Validate that the component name is the expected
      assertEquals("", actualComponent.getName(),
          "Component name should be empty, as DW types doesn't provide the name in the same declaration.");

      // Find all relevant property components to validate individual metadata
      PropertyComponent nameProperty = findProperty("name", componentRegistry);
      // findProperty looks properties up by name across the whole registry, so these names must be
      // unique within the script for the lookups to be unambiguous.
      PropertyComponent valueProperty = findProperty("value", componentRegistry);
      PropertyComponent parentProperty = findProperty("parent", componentRegistry);
      PropertyComponent childrenProperty = findProperty("children", componentRegistry);

      // Each property must exist before its metadata is read below; a null here would otherwise
      // surface as a NullPointerException.
      assertNotNull(nameProperty, "Property 'name' should exist");
      assertNotNull(valueProperty, "Property 'value' should exist");
      assertNotNull(parentProperty, "Property 'parent' should exist");
      assertNotNull(childrenProperty, "Property 'children' should exist");

      // Validate that each property preserves its specific metadata (this text is enough to display that all property
      // metadata is re-generated properly).
      assertEquals("Node name", nameProperty.getLabel(), "Property 'name' should preserve its specific label");
      assertEquals("Node value", valueProperty.getDescription(),
          "Property 'value' should preserve its specific description");
      assertEquals("Parent node reference", parentProperty.getDescription(),
          "Property 'parent' should preserve its specific description");
      assertEquals("Child nodes array", childrenProperty.getDescription(),
          "Property 'children' should preserve its specific description");

      // Validate that parent property references the Node type correctly (shared reference)
      Component parentTypeComponent =
          findById(parentProperty.getPropertyType(), componentRegistry.getComponents());
      // findById returns null when no registered component has the property's type id.
      assertNotNull(parentTypeComponent, "Parent property should reference a valid Node type component");

      // Validate that parent reference is also ObjectTypeComponent
      assertInstanceOf(ObjectTypeComponent.class, parentTypeComponent,
          "Parent reference should be an ObjectTypeComponent, but got: "
              + parentTypeComponent.getClass().getSimpleName());

      // The top-level component has an empty name while the parent points to a component named
      // "Node". The named Node is therefore a separate component from the anonymous one returned
      // by make.
      assertEquals("Node", parentTypeComponent.getName(), "Parent reference should point to Node type");

      // orElseThrow fails the test if no component named Node was registered.
      Component nodeComponent = componentRegistry.getComponentByName("Node").orElseThrow();

      // Validate both references point to the same Node type (shared)
      assertEquals(nodeComponent.getId(), parentTypeComponent.getId(),
          "Parent property should reference the same Node type instance (shared type)");

      // The cast throws ClassCastException if children was not turned into an array type
      // component.
      ArrayTypeComponent childrenNodeComponent =
          componentRegistry.getComponentById(childrenProperty.getPropertyType())
              .map(ArrayTypeComponent.class::cast)
              .orElseThrow();

      // The array's element type is the same id as the Node reached through parent. This proves
      // recursion reuses one Node component instead of expanding a new copy at each level.
      assertEquals(nodeComponent.getId(), childrenNodeComponent.getElementType(),
          "Children property should reference the same Node type instance (shared type)");
    }

    /**
     * Test that validates the current behavior of ReferenceTypeHandler with object resolution. This test demonstrates
     * how reference type handler works.
     */
    @Test
    @DisplayName("GIVEN object with multiple references to same type WHEN processed THEN creates shared type with individual property metadata")
    public void testBasicReferenceResolution() {
      // Given: Object with four properties that reference the same Test type
      // d is a union with Null and is resolved in-line.
      String script = """
          %dw 2.8
          type Root = {
            a: Test <~ {description: "Label for Root a"},
            b: Test <~ {description: "Description for Root b"},
            c: Test,
            d: Test | Null
          }

          type Test = {
            name: String <~ {label: "Label for Test.name"}
          } <~ {description : "Label for Test"}
          ---
          Root
          """;


      DWType weaveType = engine.inferDWTypeOf(script).get();
      DWType dwType = ((TypeType) weaveType).getType();

      // Calling the object handler directly with "Root" gives the top-level component that name.
      // The referenced Test type is still built through typeFactory.
      Component actualComponent = objectTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);


      // Validate that the main Root type was created as ObjectTypeComponent
      assertInstanceOf(ObjectTypeComponent.class, actualComponent,
          "Reference resolution should create ObjectTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());

      // Validate that the component name is the expected
      assertEquals("Root", actualComponent.getName(), "Component name should be 'Root'");

      // Find all relevant property components to validate individual metadata
      PropertyComponent aProperty = findProperty("a", componentRegistry);
      PropertyComponent bProperty = findProperty("b", componentRegistry);
      PropertyComponent cProperty = findProperty("c", componentRegistry);
      PropertyComponent dProperty = findProperty("d", componentRegistry);

      // Validate that each property preserves its specific metadata
      assertEquals("Label for Root a", aProperty.getDescription(),
          "Property 'a' should preserve its specific description");
      assertEquals("Description for Root b", bProperty.getDescription(),
          "Property 'b' should preserve its specific description");
      // c has no annotation of its own, so it falls back to the description declared on the Test
      // type. a and b keep their own text instead.
      assertEquals("Label for Test", cProperty.getDescription(),
          "Property 'c' should inherit description from Test type definition");
      // With R256, "Test | Null" is resolved in-line as an anonymous object, so the description
      // declared on Test is not carried over.
      assertNull(dProperty.getDescription(),
          "Property 'd' shouldn't inherit description from Test type definition since it's resolved in-line");

      // Validate that all four properties reference Test components
      Component testTypeA = findById(aProperty.getPropertyType(), componentRegistry.getComponents());
      Component testTypeB = findById(bProperty.getPropertyType(), componentRegistry.getComponents());
      Component testTypeC = findById(cProperty.getPropertyType(), componentRegistry.getComponents());
      Component testTypeD = findById(dProperty.getPropertyType(), componentRegistry.getComponents());

      assertNotNull(testTypeA, "Property 'a' should reference a valid Test type component");
      assertNotNull(testTypeB, "Property 'b' should reference a valid Test type component");
      assertNotNull(testTypeC, "Property 'c' should reference a valid Test type component");
      // d still points at a real component, just an anonymous in-line one rather than the shared
      // Test.
      assertNotNull(testTypeD, "Property 'd' should reference a resolved in-line component");

      assertTrue(testTypeA instanceof ObjectTypeComponent,
          "Referenced Test type should be an ObjectTypeComponent, but got: "
              + testTypeA.getClass().getSimpleName());
      assertEquals("Test", testTypeA.getName(), "Referenced type should be named 'Test'");

      assertTrue(testTypeD instanceof ObjectTypeComponent,
          "In-line resolved Test type should be an anonymous ObjectTypeComponent, but got: "
              + testTypeD.getClass().getSimpleName());
      // The in-line copy is anonymous, so its name is empty rather than "Test".
      assertEquals("", testTypeD.getName(), "Name should be '' since type is resolved in-line");

      // Validate Test type properties - these references use text from declared reference type.
      PropertyComponent nameProperty = findProperty("name", componentRegistry);
      assertEquals("Label for Test.name", nameProperty.getLabel(),
          "Test.name property should preserve its label from type definition");
    }

    /**
     * Test that validates the current behavior of ReferenceTypeHandler with object resolution. This test demonstrates
     * how reference type handler works.
     */
    @Test
    @DisplayName("Same as testBasicReferenceResolution but Union with Null must reference type instead of resolved in-line")
    public void testBasicReferenceResolutionWith260Fix() {
      // Given: Object with two properties that reference the same Test type
      // a, b should both reference the Test type.
      String script = """
          %dw 2.8
          type Root = {
            a: Test,
            b: Test | Null
          }

          type Test = {
            name: String <~ {label: "Label for Test.name"}
          } <~ {description : "Label for Test"}
          ---
          Root
          """;


      DWType weaveType = engine.inferDWTypeOf(script).get();
      DWType dwType = ((TypeType) weaveType).getType();

      // This swaps in the R260 factory with patch260.json over the same registry. The
      // objectTypeHandler from setUp is kept, because the factory is passed on each make call
      // rather than held by the handler.
      typeFactory =
          new R260TypeFactory(componentRegistry, Patch.fromResource("patch260.json"), o -> new Gson().toJson(o));
      Component actualComponent = objectTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);


      // Validate that the main Root type was created as ObjectTypeComponent
      assertInstanceOf(ObjectTypeComponent.class, actualComponent,
          "Reference resolution should create ObjectTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());

      // Validate that the component name is the expected
      assertEquals("Root", actualComponent.getName(), "Component name should be 'Root'");

      // Find all relevant property components to validate individual metadata
      PropertyComponent aProperty = findProperty("a", componentRegistry);
      PropertyComponent bProperty = findProperty("b", componentRegistry);


      // Validate that both properties are exactly the same and inherits the type label
      assertEquals("Label for Test", aProperty.getDescription(),
          "Property 'a' should inherit description from Test type definition");
      // Under R260, "Test | Null" resolves to the named Test type. So b gets the same inherited
      // description as a, unlike d in the R256 test.
      assertEquals("Label for Test", bProperty.getDescription(),
          "Property 'b' should inherit description from Test type definition since Union with Null must resolve to Test");

      // Validate that both properties reference Test components
      Component testTypeA = findById(aProperty.getPropertyType(), componentRegistry.getComponents());
      Component testTypeB = findById(bProperty.getPropertyType(), componentRegistry.getComponents());

      assertNotNull(testTypeA, "Property 'a' should reference a valid Test type component");
      assertNotNull(testTypeB, "Property 'b' should reference a valid Test type component");

      assertInstanceOf(ObjectTypeComponent.class, testTypeA,
          "Referenced Test type should be an ObjectTypeComponent, but got: "
              + testTypeA.getClass().getSimpleName());
      assertEquals("Test", testTypeA.getName(), "Referenced type should be named 'Test'");

      assertInstanceOf(ObjectTypeComponent.class, testTypeB,
          "Referenced Test type should be an ObjectTypeComponent, but got: "
              + testTypeB.getClass().getSimpleName());
      assertEquals("Test", testTypeB.getName(), "Referenced type should be named 'Test'");

      // Validate Test type properties - these references use text from declared reference type.
      PropertyComponent nameProperty = findProperty("name", componentRegistry);
      assertEquals("Label for Test.name", nameProperty.getLabel(),
          "Test.name property should preserve its label from type definition");
    }

    /**
     * Test that validates the current behavior of ReferenceTypeHandler with parameterized type resolution.
     *
     * <p>This test demonstrates how parameterized type references (e.g., User<String>, User<Number>)
     * are handled when the same base type is used with different parameters. The ReferenceTypeHandler
     * should resolve each parameterized reference distinctly.
     *
     * <p><b>Expected behavior:</b>
     * <ul>
     *   <li>Two parameterized types (User<String> and User<Number>) are properly resolved</li>
     *   <li>User<String> creates a User_String_ type with name: String, value: String</li>
     *   <li>User<Number> creates a User_Number_ type with name: String, value: Number</li>
     *   <li>Each specialized type is a distinct component</li>
     * </ul>
     */
    @Test
    @DisplayName("GIVEN object with parameterized type references WHEN processed THEN creates distinct specialized types")
    public void testParameterizedTypeResolution() {
      // Given: Object with parameterized type references
      // This tests the current behavior of how parameterized type references
      // are processed when the same base type is used with different parameters.

      String script = """
          %dw 2.8
          type Root = {
            a: User<String>,
            b: User<Number>
          }

          type User<T> = {
            name: String,
            value: T
          }
          ---
          Root
          """;

      DWType weaveType = engine.inferDWTypeOf(script).get();
      DWType dwType = ((TypeType) weaveType).getType();

      Component actualComponent = objectTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      // Validate that the main Root type was created as a valid ObjectTypeComponent
      assertTrue(actualComponent instanceof ObjectTypeComponent,
          "Parameterized type resolution should create ObjectTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());


      // Find all relevant property components to validate individual metadata
      PropertyComponent aProperty = findProperty("a", componentRegistry);
      PropertyComponent bProperty = findProperty("b", componentRegistry);


      // Validate that aProperty and bProperty references to their respective User types (parameterized)
      // The important thing is that User<String> and User<Number> are different types
      Component userStringType = findById(aProperty.getPropertyType(), componentRegistry.getComponents());
      Component userNumberType = findById(bProperty.getPropertyType(), componentRegistry.getComponents());

      // Validate that the two parameterized types are different (distinct components)
      assertNotEquals(userStringType.getId(), userNumberType.getId(),
          "User<String> and User<Number> should be distinct type instances");

      // Validate that specialized user types are created as a new type and the name is correct
      assertEquals("User_String_", userStringType.getName(), "Reference type for User<String> should be named as User_String_");
      assertEquals("User_Number_", userNumberType.getName(), "Reference type for User<Number> should be named as User_Number_");

      assertTrue(userStringType instanceof ObjectTypeComponent,
          "User<String> should be an ObjectTypeComponent, but got: "
              + userStringType.getClass().getSimpleName());

      assertTrue(userNumberType instanceof ObjectTypeComponent,
          "User<Number> should be an ObjectTypeComponent, but got: "
              + userNumberType.getClass().getSimpleName());

      // Validate that the type names reflect the parameterization
      assertTrue(userStringType.getName().contains("String"),
          "User<String> type name should reflect String parameterization: " + userStringType.getName());
      assertTrue(userNumberType.getName().contains("Number"),
          "User<Number> type name should reflect Number parameterization: " + userNumberType.getName());
    }


    /**
     * Test that validates the current behavior of ReferenceTypeHandler with parameterized type resolution.
     */
    @Test
    @DisplayName("GIVEN object with parameterized type references WHEN processed THEN creates name with underscores")
    public void testParameterizedTypeResolutionNameUpdate() {
      String script = """
          %dw 2.8
          type Root = {
            a: User<String, String>
          }

          type User<T,N> = {
            name: T,
            value: N
          }
          ---
          Root
          """;

      DWType weaveType = engine.inferDWTypeOf(script).get();
      DWType dwType = ((TypeType) weaveType).getType();

      Component actualComponent = objectTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      // Validate that the main Root type was created as a valid ObjectTypeComponent
      assertTrue(actualComponent instanceof ObjectTypeComponent,
          "Parameterized type resolution should create ObjectTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());


      // Find all relevant property components to validate individual metadata
      PropertyComponent aProperty = findProperty("a", componentRegistry);


      // Validate that aProperty references the User<String, String> type and its name uses underscores
      Component userType = findById(aProperty.getPropertyType(), componentRegistry.getComponents());
      // Each type argument is wrapped in underscores and appended to the base name. For example,
      // User<String, String> gives "User" + "_String_" + "_String_" = User_String__String_, so two
      // arguments leave a double underscore between them.
      assertEquals("User_String__String_", userType.getName(), "Reference type for User<String, String> should be named as User_String__String_");

      assertTrue(userType instanceof ObjectTypeComponent,
          "User<String, String> should be an ObjectTypeComponent, but got: "
              + userType.getClass().getSimpleName());

      // Validate that the type names reflect the parameterization
      assertTrue(userType.getName().contains("String"),
          "User<String, String> type name should reflect String parameterization: " + userType.getName());
    }
  }


  @Nested
  @DisplayName("Collision Validation")
  public class CollisionValidation {

    private ComponentRegistry componentRegistry;
    private TypeFactory typeFactory;
    private ReferenceTypeHandler referenceTypeHandler;
    private Component serviceComponent;

    @BeforeEach
    void setUp() {
      componentRegistry = new ComponentRegistry();
      typeFactory =
          new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
      // The handler gets an empty Patch and its own registry reference. Components it creates land
      // in the same registry the collision fixtures are added to.
      referenceTypeHandler = new ReferenceTypeHandler(componentRegistry, new Patch());

      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      componentRegistry.registerComponent(serviceComponent);
    }

    @Test
    @DisplayName("GIVEN a referenceType with no collision WHEN called to 'make' THEN creates properly")
    public void testNoCollision() {

      String script = """
          %dw 2.8
          type TestType = String
          var v: TestType = "test"
          ---
          v
          """;
      // No TypeType unwrap here: the body is a variable, so its inferred type is the reference to
      // TestType, which handles() must accept.
      DWType dwType = engine.inferDWTypeOf(script).get();

      assertTrue(referenceTypeHandler.handles(dwType),
          "ReferenceTypeHandler should handle SimpleReferenceType since it implements ReferenceType");

      Component actualComponent = referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);

      assertNotNull(actualComponent, "ReferenceTypeHandler should create a valid component for SimpleReferenceType");

      // The essence: When resolving a reference type, the component represents the underlying type,
      // not the type definition name
      assertTrue(actualComponent instanceof PrimitiveTypeComponent,
          "TestType = String should create a PrimitiveTypeComponent, but got: "
              + actualComponent.getClass().getSimpleName());
      // The result is named after the resolved type, String, not after the alias TestType passed
      // to make.
      assertEquals("String", actualComponent.getName(),
          "Component name should be 'String' after resolving the reference");
      // outer is the service's id because setUp registered the service and it is passed as the
      // enclosing component.
      assertEquals(serviceComponent.getId(), actualComponent.getOuter(),
          "Component should be contained within the service component");

    }

    @Test
    @DisplayName("GIVEN a referenceType with collision with a PrimitiveType WHEN called to 'make' THEN creates properly")
    public void testCollisionWithPrimitiveType() {

      // A primitive that already has the reference's name must not count as a collision; only
      // object types do (see testCollisionWithObjectType).
      PrimitiveTypeComponent existingPrimitive = PrimitiveTypeComponent.builder().name("TestType")
          .outer(serviceComponent.getId()).build();
      componentRegistry.registerComponent(existingPrimitive);

      // Inference runs inside the lambda too, so a script that fails to parse or infer also fails
      // this assertion.
      Assertions.assertDoesNotThrow(() -> {
        String script = """
            %dw 2.8
            type TestType = String
            var v: TestType = "test"
            ---
            v
            """;
        DWType dwType = engine.inferDWTypeOf(script).get();
        Component result = referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);
        assertNotNull(result);
      });
    }

    @Test
    @DisplayName("GIVEN a referenceType with collision with a Operation WHEN called to 'make' THEN creates properly")
    public void testCollisionWithOperation() {

      // An operation with the same name is tolerated just like a primitive. The kind is set only
      // so the builder has the value this test gives it.
      OperationComponent existingOperation = OperationComponent.builder().name("TestType")
          .outer(serviceComponent.getId()).kind("Synchronous").build();
      componentRegistry.registerComponent(existingOperation);

      Assertions.assertDoesNotThrow(() -> {
        String script = """
            %dw 2.8
            type TestType = String
            var v: TestType = "test"
            ---
            v
            """;
        DWType dwType = engine.inferDWTypeOf(script).get();
        Component result = referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);
        assertNotNull(result);
      });
    }

    @Test
    @DisplayName("GIVEN a referenceType with collision with a ObjectType WHEN called to 'make' THEN fails")
    public void testCollisionWithObjectType() {

      // Unlike a primitive or an operation, an existing object type with the same name makes make
      // fail with "Duplicate reference type: TestType".
      ObjectTypeComponent existingObject = ObjectTypeComponent.builder().name("TestType")
          .outer(serviceComponent.getId()).build();
      componentRegistry.registerComponent(existingObject);

      // Any RuntimeException subtype satisfies this; the exact message is checked separately
      // below.
      RuntimeException exception = assertThrows(RuntimeException.class, () -> {
        String script = """
            %dw 2.8
            type TestType = String
            var v: TestType = "test"
            ---
            v
            """;
        DWType dwType = engine.inferDWTypeOf(script).get();
        referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);
      });
      assertEquals("Duplicate reference type: TestType", exception.getMessage());
    }

    @Test
    @DisplayName("GIVEN a referenceType with same last part after underscore WHEN called to 'make' THEN succeeds")
    public void testNoNameCollision() {

      // T_account_info and T_customer_info share the trailing "_info" but are different names.
      // This shows that a shared last underscore segment alone does not make a collision.
      ObjectTypeComponent existingObject = ObjectTypeComponent.builder().name("T_account_info")
          .outer(serviceComponent.getId()).build();
      componentRegistry.registerComponent(existingObject);

      Assertions.assertDoesNotThrow(() -> {
        String script = """
            %dw 2.8
            type T_customer_info = String
            var v: T_customer_info = "test"
            ---
            v
            """;
        DWType dwType = engine.inferDWTypeOf(script).get();
        Component result = referenceTypeHandler.make(dwType, "T_customer_info", serviceComponent, typeFactory);
        assertNotNull(result);
      });
    }


    @Test
    @DisplayName("GIVEN a referenceType with same last part after underscore WHEN called to 'make' THEN succeeds")
    public void testCollisionWithSameNamesAcrossPackages() {

      ObjectTypeComponent existingObject = ObjectTypeComponent.builder().name("T_customer_info")
          .outer(serviceComponent.getId()).build();
      componentRegistry.registerComponent(existingObject);

      RuntimeException exception = assertThrows(RuntimeException.class, () -> {
        String script = """
            %dw 2.8
            type T_customer_info = String
            var v: T_customer_info = "test"
            ---
            v
            """;
        DWType dwType = engine.inferDWTypeOf(script).get();
        referenceTypeHandler.make(dwType, "T_customer_info", serviceComponent, typeFactory);
      });

      assertEquals("Duplicate reference type: T_customer_info", exception.getMessage());

      // This second object type adds a package prefix to the same T_customer_info ending. It sets
      // up the check below that a differently prefixed name is still rejected.
      existingObject = ObjectTypeComponent.builder()
          .name("com_garletia_connectivity_Types_T_customer_info")
          .outer(serviceComponent.getId()).build();
      componentRegistry.registerComponent(existingObject);

      exception = assertThrows(RuntimeException.class, () -> {
        String script =
            """
                %dw 2.8
                type com_garletia_connectivity_customization_Types_T_customer_info = String
                var v: com_garletia_connectivity_customization_Types_T_customer_info = "test"
                ---
                v
                """;
        DWType dwType = engine.inferDWTypeOf(script).get();
        referenceTypeHandler.make(dwType, "com_garletia_connectivity_customization_Types_T_customer_info", serviceComponent,
            typeFactory);
      });

      // Both registered names end in T_customer_info yet differ in their package prefix, and the
      // message still names only T_customer_info. So a name that differs from an existing object
      // type only in its package prefix counts as a duplicate, and the error reports the name
      // without that prefix.
      assertEquals("Duplicate reference type: T_customer_info", exception.getMessage());


    }

  }

}
