package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import static com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeHandlerTestUtils.findById;
import static com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeHandlerTestUtils.findProperty;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ObjectTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Tests reference type handling with these scenarios: - Basic type reference resolution
 * - Multiple usages of the same type (shared references) - Parameterized type instantiation and
 * component creation - Name collision validation
 */
public class ReferenceTypeHandlerTest {

  private final DataWeaveScriptingEngine engine = new DataWeaveScriptingEngine();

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
      // The factory wraps the same registry the handler writes to. Otherwise the components
      // created during make would be missing from the registry that findProperty and findById
      // search.
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
      objectTypeHandler = new ObjectTypeHandler(componentRegistry);
      serviceComponent = ServiceComponent.builder().name("serviceName").build();
      // The service is registered before any make call because every created component is placed
      // under the service's id as its outer.
      componentRegistry.registerComponent(serviceComponent);
    }

    @Test
    @DisplayName("GIVEN object with multiple references to same type WHEN processed THEN creates shared type with individual property metadata")
    public void testBasicReferenceResolution() {
      String script = """
          %dw 2.8
          type Root = {
            a: Test <~ {description: "Label for Root a"},
            b: Test <~ {description: "Description for Root b"},
            c: Test
          }

          type Test = {
            name: String <~ {label: "Label for Test.name"}
          } <~ {description : "Label for Test"}
          ---
          Root
          """;

      WeaveType weaveType = engine.inferTypeOf(script).get();
      // The script body is the type name Root, so inference yields the type of a type. getType
      // unwraps it to Root's definition. Without the cast, the handler would receive the wrapper
      // instead of the object type.
      DWType dwType = ((TypeType) weaveType).getType();
      Component actualComponent = objectTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      // Test that we're now getting the correct component type
      assertInstanceOf(ObjectTypeComponent.class, actualComponent,
          "Reference resolution should create ObjectTypeComponent, but got: " + actualComponent.getClass()
              .getSimpleName());
      assertEquals("Root", actualComponent.getName(), "Component name should be 'Root'");

      // Find properties and validate their metadata is preserved individually
      PropertyComponent aProperty = findProperty("a", componentRegistry);
      // findProperty returns the first component with this name. The lookup is unambiguous only
      // while property names are unique in the registry, as they are in this script.
      PropertyComponent bProperty = findProperty("b", componentRegistry);
      PropertyComponent cProperty = findProperty("c", componentRegistry);

      // Each property has its own descriptions from the <~ metadata
      assertEquals("Label for Root a", aProperty.getDescription(),
          "Property 'a' should preserve its specific description");
      assertEquals("Description for Root b", bProperty.getDescription(),
          "Property 'b' should preserve its specific description");
      // c carries no metadata of its own, so its description falls back to the one attached to the
      // Test type itself. a and b override it with their own.
      assertEquals("Label for Test", cProperty.getDescription(),
          "Property 'c' should inherit description from Test type definition");

      // Verify that properties a, b and c reference a Test type
      // but each has its own metadata from the property definition
      Component testTypeA = findById(aProperty.getPropertyType(), componentRegistry.getComponents());
      // findById returns null rather than throwing on a miss. The assertNotNull checks must run
      // before any instanceof or getName call on these results.
      Component testTypeB = findById(bProperty.getPropertyType(), componentRegistry.getComponents());
      Component testTypeC = findById(cProperty.getPropertyType(), componentRegistry.getComponents());

      assertNotNull(testTypeA, "Property 'a' should reference a valid Test type component");
      assertNotNull(testTypeB, "Property 'b' should reference a valid Test type component");
      assertNotNull(testTypeC, "Property 'c' should reference a valid Test type component");

      // They should reference the same type definition (Test)
      assertTrue(testTypeA instanceof ObjectTypeComponent,
          "Referenced Test type should be an ObjectTypeComponent, but got: " + testTypeA.getClass().getSimpleName());
      assertEquals("Test", testTypeA.getName(), "Referenced type should be named 'Test'");

      // Verify that Test type itself has proper metadata preservation
      // The Test type has its own property 'name' with metadata
      PropertyComponent nameProperty = findProperty("name", componentRegistry);
      assertEquals("Label for Test.name", nameProperty.getLabel(),
          "Test.name property should preserve its label from type definition");

      // This validates that:
      // 1. Reference resolution works correctly
      // 2. Individual property metadata is preserved from each property definition
      // 3. Type-level metadata is preserved from the type definition
      // 4. Multiple references to the same type work correctly
    }

    @Test
    @DisplayName("GIVEN object with parameterized type references WHEN processed THEN creates distinct specialized types")
    public void testParameterizedTypeResolution() {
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

      WeaveType weaveType = engine.inferTypeOf(script).get();
      DWType dwType = ((TypeType) weaveType).getType();
      Component actualComponent = objectTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      // Test that we're now getting the correct component type
      assertTrue(actualComponent instanceof ObjectTypeComponent,
          "Parameterized type resolution should create ObjectTypeComponent, but got: " + actualComponent.getClass()
              .getSimpleName());

      // Find properties and validate their types are correctly specialized
      PropertyComponent aProperty = findProperty("a", componentRegistry);
      PropertyComponent bProperty = findProperty("b", componentRegistry);

      // Validate that each property references a different specialized User type
      Component userStringType = findById(aProperty.getPropertyType(),
          componentRegistry.getComponents());
      Component userNumberType = findById(bProperty.getPropertyType(),
          componentRegistry.getComponents());

      // They should reference different type instances (not the same type)
      assertNotEquals(userStringType.getId(), userNumberType.getId(),
          "User<String> and User<Number> should be distinct type instances");

      // Types should have contextual names like "User_String_" and "User_Number_"
      assertEquals("User_String_", userStringType.getName(),
          "Reference type for User<String> should be named as User_String_");
      assertEquals("User_Number_", userNumberType.getName(),
          "Reference type for User<Number> should be named as User_Number_");

      // These are properly instantiated ObjectTypeComponent instances
      assertTrue(userStringType instanceof ObjectTypeComponent,
          "User<String> should be an ObjectTypeComponent, but got: " + userStringType.getClass().getSimpleName());
      assertTrue(userNumberType instanceof ObjectTypeComponent,
          "User<Number> should be an ObjectTypeComponent, but got: " + userNumberType.getClass().getSimpleName());

      // Validate that types have names reflecting their parameterization
      assertTrue(userStringType.getName().contains("String"),
          "User<String> type name should reflect String parameterization: " + userStringType.getName());
      assertTrue(userNumberType.getName().contains("Number"),
          "User<Number> type name should reflect Number parameterization: " + userNumberType.getName());
    }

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

      WeaveType weaveType = engine.inferTypeOf(script).get();
      DWType dwType = ((TypeType) weaveType).getType();
      Component actualComponent = objectTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

      // Test that we're now getting the correct component type
      assertTrue(actualComponent instanceof ObjectTypeComponent,
          "Parameterized type resolution should create ObjectTypeComponent, but got: " + actualComponent.getClass()
              .getSimpleName());

      // Find properties and validate their types are correctly specialized
      PropertyComponent aProperty = findProperty("a", componentRegistry);

      // Validate that the property references a specialized User type
      Component userType = findById(aProperty.getPropertyType(),
          componentRegistry.getComponents());

      // Type should have a contextual name like "User_String__String_"
      assertEquals("User_String__String_", userType.getName(),
          "Reference type for User<String, String> should be named as User_String__String_");

      assertTrue(userType instanceof ObjectTypeComponent,
          "User<String, String> should be an ObjectTypeComponent, but got: " + userType.getClass().getSimpleName());

      // Validate that types have names reflecting their parameterization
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
      typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
      // The reference handler gets an empty Patch, while the factory it is handed loads
      // patch.json. The two are configured independently.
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

      WeaveType weaveType = engine.inferTypeOf(script).get();
      // The body here is the value v, not a type name. The inferred type is passed on as is,
      // without the TypeType unwrap the object tests use.
      DWType dwType = weaveType; // This should be SimpleReferenceType for local type

      // ReferenceTypeHandler should handle this since SimpleReferenceType implements ReferenceType
      assertTrue(referenceTypeHandler.handles(dwType),
          "ReferenceTypeHandler should handle SimpleReferenceType since it implements ReferenceType");

      // Call make to process the reference type
      Component actualComponent = referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);

      // Verify the created component is valid and correct
      assertNotNull(actualComponent, "ReferenceTypeHandler should create a valid component for SimpleReferenceType");

      // For TestType = String, we expect the handler to return a PrimitiveTypeComponent
      assertTrue(actualComponent instanceof PrimitiveTypeComponent,
          "TestType = String should create a PrimitiveTypeComponent, but got: " + actualComponent.getClass()
              .getSimpleName());

      // The component should be a String primitive since TestType references String
      assertEquals("String", actualComponent.getName(),
          "Component name should be 'String' after resolving the reference");

      // Verify the component is contained within the service component
      assertEquals(serviceComponent.getId(), actualComponent.getOuter(),
          "Component should be contained within the service component");
    }

    /**
     * A same-named primitive or operation in the registry is tolerated. Only an object type with
     * the name causes make to throw, as the next tests assert.
     */
    @Test
    @DisplayName("GIVEN a referenceType with collision with a PrimitiveType WHEN called to 'make' THEN creates properly")
    public void testCollisionWithPrimitiveType() {
      // Pre-register a primitive type with the same name that will be referenced
      PrimitiveTypeComponent existingPrimitive = PrimitiveTypeComponent.builder()
          .name("TestType")
          .outer(serviceComponent.getId())
          .build();
      componentRegistry.registerComponent(existingPrimitive);

      // Should not throw
      assertDoesNotThrow(() -> {
        String script = """
            %dw 2.8
            type TestType = String
            var v: TestType = "test"
            ---
            v
            """;

        WeaveType weaveType = engine.inferTypeOf(script).get();
        DWType dwType = weaveType; // SimpleReferenceType for local type

        Component result = referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);
        assertNotNull(result);
      });
    }

    @Test
    @DisplayName("GIVEN a referenceType with collision with a Operation WHEN called to 'make' THEN creates properly")
    public void testCollisionWithOperation() {
      // Pre-register an operation with the same name that will be referenced
      OperationComponent existingOperation = OperationComponent.builder()
          .name("TestType")
          .outer(serviceComponent.getId())
          .kind("Synchronous")
          .build();
      componentRegistry.registerComponent(existingOperation);

      // Should not throw
      assertDoesNotThrow(() -> {
        String script = """
            %dw 2.8
            type TestType = String
            var v: TestType = "test"
            ---
            v
            """;

        WeaveType weaveType = engine.inferTypeOf(script).get();
        DWType dwType = weaveType; // SimpleReferenceType for local type

        Component result = referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);
        assertNotNull(result);
      });
    }

    @Test
    @DisplayName("GIVEN a referenceType with collision with a ObjectType WHEN called to 'make' THEN fails")
    public void testCollisionWithObjectType() {
      // Pre-register an ObjectType component with the same name that will be referenced
      // This simulates a name collision between ObjectType and PrimitiveType
      ObjectTypeComponent existingObject = ObjectTypeComponent.builder()
          .name("TestType")
          .outer(serviceComponent.getId())
          .build();
      // This same-named object type is what makes the following make call throw, with the message
      // asserted below.
      componentRegistry.registerComponent(existingObject);

      // This should throw because of the name collision with the ObjectType component
      RuntimeException exception = assertThrows(RuntimeException.class, () -> {
        String script = """
            %dw 2.8
            type TestType = String
            var v: TestType = "test"
            ---
            v
            """;

        DWType dwType = engine.inferTypeOf(script).get(); // This creates SimpleReferenceType for local type
        referenceTypeHandler.make(dwType, "TestType", serviceComponent, typeFactory);
      });

      // Verify the error message contains information about the duplicate
      assertEquals("Duplicate reference type: TestType", exception.getMessage());
    }

    /**
     * The registered name and the new name share only the trailing "info" part. That overlap alone
     * must not count as a duplicate.
     */
    @Test
    @DisplayName("GIVEN a referenceType with same last part after underscore WHEN called to 'make' THEN succeeds")
    public void testNoNameCollision() {
      // Add component to the registry with name T_account_info
      ObjectTypeComponent existingObject = ObjectTypeComponent.builder()
          .name("T_account_info")
          .outer(serviceComponent.getId())
          .build();
      componentRegistry.registerComponent(existingObject);

      // Should create the new component successfully
      assertDoesNotThrow(() -> {
        String script = """
            %dw 2.8
            type T_customer_info = String
            var v: T_customer_info = "test"
            ---
            v
            """;

        DWType dwType = engine.inferTypeOf(script).get();

        // This should go through the normal flow, verifying the identifiesOnlyByName workflow
        Component result = referenceTypeHandler.make(dwType, "T_customer_info", serviceComponent, typeFactory);

        assertNotNull(result);
      });
    }

    @Test
    @DisplayName("GIVEN a referenceType with same last part after underscore WHEN called to 'make' THEN succeeds")
    public void testCollisionWithSameNamesAcrossPackages() {
      // Add component to the registry with name T_customer_info
      ObjectTypeComponent existingObject = ObjectTypeComponent.builder()
          .name("T_customer_info")
          .outer(serviceComponent.getId())
          .build();
      // The registry is not reset between the two assertThrows blocks. The second make call sees
      // both registered object types.
      componentRegistry.registerComponent(existingObject);

      // Should fail because of the duplicate name
      RuntimeException exception = assertThrows(RuntimeException.class, () -> {
        String script = """
            %dw 2.8
            type T_customer_info = String
            var v: T_customer_info = "test"
            ---
            v
            """;

        DWType dwType = engine.inferTypeOf(script).get();

        // This should go through the normal flow, verifying the identifiesOnlyByName workflow
        referenceTypeHandler.make(dwType, "T_customer_info", serviceComponent, typeFactory);
      });

      // Verify the error message contains information about the duplicate identifiedOnlyByName
      assertEquals("Duplicate reference type: T_customer_info", exception.getMessage());

      // Add component to the registry with name com_garletia_connectivity_Types_T_customer_info
      existingObject = ObjectTypeComponent.builder()
          .name("com_garletia_connectivity_Types_T_customer_info")
          .outer(serviceComponent.getId())
          .build();
      // This name and the one requested below differ in the parts before "Types_T_customer_info".
      // The expected message still names only T_customer_info.
      componentRegistry.registerComponent(existingObject);

      // Should fail because of the duplicate last name part
      exception = assertThrows(RuntimeException.class, () -> {
        String script = """
            %dw 2.8
            type com_garletia_connectivity_customization_Types_T_customer_info = String
            var v: com_garletia_connectivity_customization_Types_T_customer_info = "test"
            ---
            v
            """;

        DWType dwType = engine.inferTypeOf(script).get();

        // This should go through the normal flow, verifying the identifiesOnlyByName workflow
        referenceTypeHandler.make(dwType,
            "com_garletia_connectivity_customization_Types_T_customer_info", serviceComponent, typeFactory);
      });

      // Verify the error message contains information about the duplicate identifiedOnlyByName
      assertEquals("Duplicate reference type: T_customer_info", exception.getMessage());
    }

  }

}
