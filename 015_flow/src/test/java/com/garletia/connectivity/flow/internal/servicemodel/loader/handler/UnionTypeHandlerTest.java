/*
 * Tests how UnionTypeHandler turns DataWeave union types into model components, with one nested
 * class per kind of union. Before every test, each nested class builds a fresh ComponentRegistry,
 * an R256TypeFactory over that registry and the patch.json resource, a UnionTypeHandler sharing
 * the same registry, and a registered ServiceComponent named serviceName. A test writes a small
 * DataWeave 2.8 script whose body is the type Root and hands it to
 * TypeHandlerTestUtils.processDataWeaveScript along with the handler, service and factory. It then
 * checks either the returned component or the message of the thrown exception. Literal and
 * primitive unions are expected to collapse to one primitive, object unions to merge into one
 * object, and the tested array union to fail.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ObjectTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.StringType;

import scala.Option;

public class UnionTypeHandlerTest {

    private final DataWeaveScriptingEngine engine = new DataWeaveScriptingEngine();

    @Nested
    @DisplayName("String Unions")
    public class StringUnions {

        private ComponentRegistry componentRegistry;
        private TypeFactory typeFactory;
        private UnionTypeHandler unionTypeHandler;
        private Component serviceComponent;

        /**
         * Runs before each test in this class, so components created by one test never reach the
         * registry seen by the next.
         */
        @BeforeEach
        void setUp() {
            componentRegistry = new ComponentRegistry();
            // The factory and the handler are given the same registry, so components made while
            // processing the script end up where the tests can later look them up.
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
            unionTypeHandler = new UnionTypeHandler(componentRegistry);
            serviceComponent = ServiceComponent.builder()
                    .name("serviceName")
                    .build();
            // The service is registered before any script is processed and is passed to every
            // processDataWeaveScript call alongside the handler.
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @DisplayName("GIVEN union of string literals with null WHEN processed " +
                "THEN resolves to String primitive marked as nullable")
        public void testUnionOfStringLiterals() {
            // Four string literals plus Null; the checks below look only at the result's class and
            // name, and expect the literals to widen to the String primitive.
            String script = """
                    %dw 2.8
                    type Root = "Dorotea" | "Fulgencio" | "Casimiro" | "Eudora" | Null
                    ---
                    Root
                    """;
    
            // Runs the script's body type Root through the handler with the shared factory and
            // returns the component built for it.
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
    
            // Single literals should resolve to String primitive
            assertNotNull(actualComponent, "Union should create a component");
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Union of string literals should resolve to primitive");

            PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent) actualComponent;
           // Only the primitive's name is compared, so "String" here means the widened type; the
           // literal values themselves are not inspected.
           assertEquals("String",
                    primitiveComponent.getName(),
                    "Union of string literals should resolve to String type");

        }
    }

    @Nested
    @DisplayName("Array Unions")
    public class ArrayUnions {

        private ComponentRegistry componentRegistry;
        private TypeFactory typeFactory;
        private UnionTypeHandler unionTypeHandler;
        private Component serviceComponent;

        @BeforeEach
        void setUp() {
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
            unionTypeHandler = new UnionTypeHandler(componentRegistry);
            serviceComponent = ServiceComponent.builder()
                    .name("serviceName")
                    .build();
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @DisplayName("GIVEN union of different array types WHEN processed THEN throws RuntimeException for unsupported union")
        public void testUnionOfArrayTypes() {
            // Three arrays whose element objects have different fields; while the bare object
            // union further down merges, wrapping the objects in Array is expected to make the
            // union impossible to simplify.
            String script = """
                    %dw 2.8
                    type Root = Array<{name: String}> | Array<{age: String}> | Array<{id: String}>
                    ---
                    Root
                    """;

            // Union of different array component types should throw an exception
            RuntimeException exception = assertThrows(RuntimeException.class, () -> {
                TypeHandlerTestUtils.processDataWeaveScript(
                        script, unionTypeHandler, serviceComponent, typeFactory
                );
            });

            // Only substrings of the exception message are checked, so extra text around them does
            // not break the test.
            assertTrue(exception.getMessage().contains("Not Able to simplify Union"),
                    "Should throw RuntimeException for unsupported array union simplification");
            // The expected text is the union as the type system prints it, with spaces inside the
            // braces rather than as written in the script; a change in that rendering breaks this
            // check.
            assertTrue(exception.getMessage().contains("Array<{ name: String }> | Array<{ age: String }> | Array<{ id: String }>"),
                    "Error message should contain the problematic union type");
        }
    }

    @Nested
    @DisplayName("Object Unions")
    public class ObjectUnions {

        private ComponentRegistry componentRegistry;
        private TypeFactory typeFactory;
        private UnionTypeHandler unionTypeHandler;
        private Component serviceComponent;

        @BeforeEach
        void setUp() {
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
            unionTypeHandler = new UnionTypeHandler(componentRegistry);
            serviceComponent = ServiceComponent.builder()
                    .name("serviceName")
                    .build();
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @DisplayName("GIVEN union of object types WHEN processed THEN creates combined object with all properties optional")
        public void testUnionOfObjectTypes() {
            // Three single-field objects with no field in common; the expected result is one
            // object that carries name, age and id together.
            String script = """
                    %dw 2.8
                    type Root = {name: String} | {age: String} | {id: String}
                    ---
                    Root
                    """;
        
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
        
            // Object unions should create a combined object with all properties
            assertNotNull(actualComponent, "Union of objects should create a component");
            // Unlike the literal unions, the merged result must be an object component, not a
            // primitive.
            assertTrue(actualComponent instanceof ObjectTypeComponent,
                    "Union of objects should create an ObjectTypeComponent");
            
            ObjectTypeComponent objectComponent = (ObjectTypeComponent) actualComponent;
            // The merged object keeps the alias Root as its name.
            assertEquals("Root",
                    objectComponent.getName(),
                    "Combined object maintain ref name");
        
            // Get all properties from the componentRegistry and verify they all exist
            List<PropertyComponent> allProperties = componentRegistry.getComponents().values().stream()
                    .filter(c -> c instanceof PropertyComponent)
                    .map(PropertyComponent.class::cast)
                    .filter(p -> p.getOuter().equals(objectComponent.getId()))
                    .collect(Collectors.toList());
                    
            // Properties are located through the registry by matching their outer to the merged
            // object's id, so a count of 3 means each union member added exactly its one field and
            // nothing extra was attached to this object.
            assertEquals(3, allProperties.size(),
                    "Should have all 3 properties from the union");
        
            // Verify all expected properties exist
            Set<String> propertyNames = allProperties.stream()
                    .map(Component::getName)
                    .collect(Collectors.toSet());
            
            assertTrue(propertyNames.contains("name"), "Should contain 'name' property");
            assertTrue(propertyNames.contains("age"), "Should contain 'age' property");
            assertTrue(propertyNames.contains("id"), "Should contain 'id' property");

            // Verify all properties are optional
            allProperties.forEach(property -> {
                // Each field appears in only one member of the union, so a value of Root may lack
                // any of them; every merged property is therefore expected to be not required.
                assertFalse(property.isRequired(),
                        "Property '" + property.getName() + "' should be optional in union object");
            });
        }

        @Disabled
        @Test
        @DisplayName("GIVEN union of object types with property collision WHEN processed THEN throws RuntimeException for unsupported case")
        public void testUnionOfObjectTypesWithWrongAttribute() {
            // Both members declare name with different types; this collision is expected to be
            // rejected with a message that names the service.
            String script = """
                    %dw 2.8
                    type Root = {name: String} | {name: Boolean}
                    ---
                    Root
                    """;

            RuntimeException exception = assertThrows(RuntimeException.class, () -> {
                TypeHandlerTestUtils.processDataWeaveScript(
                        script, unionTypeHandler, serviceComponent, typeFactory
                );
            });

            assertTrue(exception.getMessage().contains("Error: Not Heterogeneous Union"),
                    "Should throw RuntimeException for property collision case");
            assertTrue(exception.getMessage().contains("serviceName"),
                    "Error message should contain the service name");
        }
    }

    @Nested
    @DisplayName("Nested Unions")
    public class NestedUnions {

        private ComponentRegistry componentRegistry;
        private TypeFactory typeFactory;
        private UnionTypeHandler unionTypeHandler;
        private Component serviceComponent;

        @BeforeEach
        void setUp() {
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
            unionTypeHandler = new UnionTypeHandler(componentRegistry);
            serviceComponent = ServiceComponent.builder()
                    .name("serviceName")
                    .build();
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @DisplayName("GIVEN union of union of enums WHEN processed THEN flattens to String primitive")
        public void testUnionOfUnionOfEnums() {
            // Root refers to SubRoot, which is itself a union, so the handler has to look through
            // the reference into the inner union; all three literals are strings, and the expected
            // result is String.
            String script = """
                    %dw 2.8
                    type Root = SubRoot | "three"
                    type SubRoot = "one" | "two"
                    ---
                    Root
                    """;
        
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
        
            // Nested unions should flatten to String primitive
            assertNotNull(actualComponent, "Nested union should create a component");
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Union of string literals should resolve to primitive");

            PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent) actualComponent;
           assertEquals( "String",
                    primitiveComponent.getName(),
                    "Nested union of string literals should resolve to String type");
        

        }

        @Disabled
        @Test
        @DisplayName("GIVEN union of union with null types WHEN processed THEN throws RuntimeException for heterogeneous union")
        public void testUnionWithNullTypes() {
            // Null is removed from the outer union, leaving the inner Number | String, two
            // different primitive kinds that are expected to raise an error naming both Root and
            // serviceName.
            String script = """
                    %dw 2.8
                    type Root = SubRoot | Null
                    type SubRoot = Number | String
                    ---
                    Root
                    """;
        
            // After filtering Null the nested union is still Number | String, which is heterogeneous
            RuntimeException exception = assertThrows(RuntimeException.class, () -> {
                TypeHandlerTestUtils.processDataWeaveScript(
                        script, unionTypeHandler, serviceComponent, typeFactory
                );
            });
        
            assertTrue(exception.getMessage().contains("Error: Not Heterogeneous Union"),
                    "Should throw RuntimeException for heterogeneous union after null filtering");
            assertTrue(exception.getMessage().contains("Root"),
                    "Error message should contain the type name");
            assertTrue(exception.getMessage().contains("serviceName"),
                    "Error message should contain the service name");
        }

        @Test
        @DisplayName("GIVEN union of string with null WHEN processed " +
                "THEN returns String primitive without nullable property")
        public void testUnionStringWithNullFiltersOutNull() {
            // Removing Null leaves String as the only member, so the expected result is the same
            // primitive that a plain String would give.
            String script = """
                    %dw 2.8
                    type Root = String | Null
                    ---
                    Root
                    """;
        
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
        
            assertNotNull(actualComponent, "String union with null should create a component");
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Should resolve to primitive type");

            PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent) actualComponent;
           assertEquals( "String",
                    primitiveComponent.getName(),
                    "Union of String | Null should resolve to String type");
        }
    }

    @Nested
    @DisplayName("Edge Cases and Error Conditions")
    public class EdgeCasesAndErrorConditions {

        private ComponentRegistry componentRegistry;
        private TypeFactory typeFactory;
        private UnionTypeHandler unionTypeHandler;
        private Component serviceComponent;

        @BeforeEach
        void setUp() {
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
            unionTypeHandler = new UnionTypeHandler(componentRegistry);
            serviceComponent = ServiceComponent.builder()
                    .name("serviceName")
                    .build();
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @DisplayName("GIVEN union with only Null and Any types WHEN processed THEN returns Any primitive")
        public void testEmptyUnionAfterFiltering() {
            // Whatever remains after Null is filtered out, the expected result is the Any
            // primitive.
            String script = """
                    %dw 2.8
                    type Root = Null | Any
                    ---
                    Root
                    """;
        
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
        
            assertNotNull(actualComponent, "Empty union after filtering should create a component");
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Should return primitive type");

            PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent) actualComponent;
           assertEquals( "Any",
                    primitiveComponent.getName(),
                    "Empty union should fallback to Any type");
        }

        @Disabled
        @Test
        @DisplayName("GIVEN heterogeneous union with different type classes WHEN processed THEN throws RuntimeException")
        public void testHeterogeneousUnionError() {
            // Three different primitive kinds with no common literal base; the expected outcome is
            // an exception whose message names both Root and serviceName.
            String script = """
                    %dw 2.8
                    type Root = String | Number | Boolean
                    ---
                    Root
                    """;
        
            RuntimeException exception = assertThrows(RuntimeException.class, () -> {
                TypeHandlerTestUtils.processDataWeaveScript(
                        script, unionTypeHandler, serviceComponent, typeFactory
                );
            });
        
            assertTrue(exception.getMessage().contains("Error: Not Heterogeneous Union"),
                    "Should throw RuntimeException for heterogeneous union");
            assertTrue(exception.getMessage().contains("Root"),
                    "Error message should contain the type name");
            assertTrue(exception.getMessage().contains("serviceName"),
                    "Error message should contain the service name");
        }

        @Test
        @DisplayName("GIVEN homogeneous union of strings WHEN processed THEN returns String primitive")
        public void testHomogeneousStringUnion() {
            // The same widening as the first string test but without Null, showing that the Null
            // member does not change the resulting primitive.
            String script = """
                    %dw 2.8
                    type Root = "value1" | "value2" | "value3"
                    ---
                    Root
                    """;
        
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
        
            assertNotNull(actualComponent, "Homogeneous string union should create a component");
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Should return primitive type");

            PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent) actualComponent;
           assertEquals( "String",
                    primitiveComponent.getName(),
                    "Homogeneous string union should resolve to String");
        }

        @Test
        @DisplayName("GIVEN homogeneous union of booleans WHEN processed THEN returns Boolean primitive")
        public void testHomogeneousBooleanUnion() {
            // true and false are Boolean literals, so the union is expected to widen to the
            // Boolean primitive.
            String script = """
                    %dw 2.8
                    type Root = true | false
                    ---
                    Root
                    """;
        
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
        
            assertNotNull(actualComponent, "Homogeneous boolean union should create a component");
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Should return primitive type");

            PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent) actualComponent;
           assertEquals( "Boolean",
                    primitiveComponent.getName(),
                    "Homogeneous boolean union should resolve to Boolean");
        }

        @Test
        @DisplayName("GIVEN homogeneous union of numbers WHEN processed THEN returns Number primitive")
        public void testHomogeneousNumberUnion() {
            // Worked case: 1, 2 and 3 are DataWeave Number literals, yet the expected primitive
            // name is "Double", so number literals map to a component named Double rather than one
            // named Number.
            String script = """
                    %dw 2.8
                    type Root = 1 | 2 | 3
                    ---
                    Root
                    """;
        
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );
        
            assertNotNull(actualComponent, "Homogeneous number union should create a component");
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Should return primitive type");

            PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent) actualComponent;
           assertEquals( "Double",
                    primitiveComponent.getName(),
                    "Homogeneous number union should resolve to Double");
        }

        @Test
        @DisplayName("GIVEN non-UnionType passed to UnionTypeHandler WHEN processed THEN throws AssertionError")
        public void testNonUnionTypeAssertionError() {
            // Built directly rather than from a script; StringType takes a Scala Option, which is
            // why scala.Option.empty() is called from Java here.
            DWType nonUnionType = new StringType(Option.empty());
        
            AssertionError error = assertThrows(AssertionError.class, () -> {
                // Calls make directly, bypassing processDataWeaveScript, with "TestType" as the
                // name; the handler is expected to refuse any DWType that is not a union.
                unionTypeHandler.make(nonUnionType, "TestType", serviceComponent, typeFactory);
            });
        
            // assertThrows already fails when nothing is thrown, so reaching this point means an
            // AssertionError or a subclass of it was raised.
            assertNotNull(error, "Should throw AssertionError when non-UnionType is passed");
        }
    }

    @Nested
    @DisplayName("Edge Cases and Error Conditions")
    public class ObjectOrNullReference {

        private ComponentRegistry componentRegistry;
        private TypeFactory typeFactory;
        private UnionTypeHandler unionTypeHandler;
        private Component serviceComponent, outerComponent;

        @BeforeEach
        void setUp() {
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));
            unionTypeHandler = new UnionTypeHandler(componentRegistry);
            serviceComponent = ServiceComponent.builder()
                    .name("serviceName")
                    .build();
            componentRegistry.registerComponent(serviceComponent);
            // A second object component whose outer is the string "1"; it is registered after the
            // service, so it is already in the registry when Root is processed.
            outerComponent = ObjectTypeComponent.builder()
                    .outer("1")
                    .name("OuterComponent")
                    .build();
        
            componentRegistry.registerComponent(outerComponent);            
        }

        @Test
        public void referenceToObjectOrNullRegisteredAsTopLevelElement() {
            // An object type united with Null; the expected result is a component named Root
            // rather than an anonymous one, placed directly under the service.
            String script = """
                    %dw 2.8
                    type Root = {
                       a: String,
                    } | Null
                    ---
                    Root
                    """;
    
            // Union of types should behave same as nullable reference
            Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
                    script, unionTypeHandler, serviceComponent, typeFactory
            );

            assertEquals("Root", actualComponent.getName());
            // Expects the result's outer to be "1", which the assertion message identifies as the
            // service's id; the object registered in setUp uses the same string as its own outer.
            assertEquals("1", actualComponent.getOuter(), "Service Id is the Outer");
    
        }
    }
}
