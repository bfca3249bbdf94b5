/*
 * Tests IntersectionTypeHandler.make on DataWeave intersection types inferred from small scripts,
 * grouped into nested classes for object merges, primitive intersections and property collisions.
 * Before each test, every nested class rebuilds a ComponentRegistry, an R256TypeFactory loaded
 * from patch.json, a handler with a new Patch and a registered ServiceComponent, which is then
 * passed as the outer component. Merged properties are found by name across the registry. Object
 * intersections are expected to yield one ObjectTypeComponent named after the root type, String &
 * String a String primitive, and Number & String a RuntimeException.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r256.R256TypeFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class IntersectionTypeHandlerTest {

    /**
     * Shared by the nested classes through their enclosing instance; JUnit Jupiter creates fresh
     * outer and nested instances for each test by default, so each test gets its own engine.
     */
    private final DWScriptingEngine engine = DWScriptingEngine.builder().build();

    @Nested
    @DisplayName("Basic Intersections")
    public class BasicIntersections {

        private ComponentRegistry componentRegistry;
        private TypeFactory typeFactory;
        private IntersectionTypeHandler intersectionTypeHandler;
        private Component serviceComponent;

        @BeforeEach
        void setUp() {
            // A fresh registry per test means the registry holds only what this test's make call
            // produced, plus the service, when properties are looked up by name.
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
            // The handler is given a newly constructed Patch, while the type factory reads its
            // Patch from patch.json; the two are configured separately.
            intersectionTypeHandler = new IntersectionTypeHandler(componentRegistry, new Patch());
            serviceComponent = ServiceComponent.builder().name("serviceName").build();
            // Registered before any make call; the tests then expect the root component's outer to
            // equal this service's id.
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @DisplayName("GIVEN intersection of object types without collision WHEN processed THEN merges all properties")
        public void testIntersectionWithoutCollision() {
            // given
            final String script = """
                    %dw 2.8
                    type Root = {age: Number} & Test & {id : Number}
                    
                    type Test = {
                      name: String <~ {label: "Label for Test.name"}
                    } <~ {label : "Label for Test"}
                    ---
                    Root
                    """;
            // Optional.get throws NoSuchElementException if inference yields nothing; the script
            // body names Root, so the result is a TypeType that is unwrapped to the intersection
            // itself.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when
            final Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

            // then
            assertInstanceOf(ObjectTypeComponent.class, actualComponent,
                    "Intersection should resolve to ObjectTypeComponent, but got: " + actualComponent.getClass().getSimpleName());

            // The merged object takes the name given to make, Root, not the name of any operand
            // such as Test.
            assertEquals("Root", actualComponent.getName(), "Component name should be 'Root'");
            // The outer holds the service's id, not the service object.
            assertEquals(serviceComponent.getId(), actualComponent.getOuter(), "Component outer should reference the service component");

            // Properties are found by name in the registry rather than through the Root component,
            // so each name appears once in this script.
            final PropertyComponent ageProperty = TypeHandlerTestUtils.findProperty("age", componentRegistry);
            final PropertyComponent nameProperty = TypeHandlerTestUtils.findProperty("name", componentRegistry);
            final PropertyComponent idProperty = TypeHandlerTestUtils.findProperty("id", componentRegistry);

            final String ageParent = ageProperty.getOuter();
            final String nameParent = nameProperty.getOuter();
            final String idParent = idProperty.getOuter();

            // All three properties share one outer, showing that the fields of both inline objects
            // and of the named Test type were merged into a single object rather than kept per
            // operand.
            assertEquals(ageParent, nameParent, "Age parent should be the same as Name parent");
            assertEquals(nameParent, idParent, "Id parent should be the same as Name parent");

            // The DataWeave Number fields are expected as a component named Double, and the String
            // field as String.
            TypeHandlerTestUtils.assertPropertyType(ageProperty, "Double", componentRegistry);
            TypeHandlerTestUtils.assertPropertyType(nameProperty, "String", componentRegistry);
            TypeHandlerTestUtils.assertPropertyType(idProperty, "Double", componentRegistry);

            // None of the fields is marked optional with a question mark, so all three are
            // expected to be required.
            assertTrue(ageProperty.isRequired(), "Age property should be required by default");
            assertTrue(nameProperty.isRequired(), "Name property should be required by default");
            assertTrue(idProperty.isRequired(), "Id property should be required by default");

            // The field-level label from Test survives the merge; the type-level label on Test is
            // not asserted here.
            assertEquals("Label for Test.name", nameProperty.getLabel(), "Name property should preserve label from Test type");
        }

        @Test
        @DisplayName("GIVEN intersection with metadata preservation WHEN processed THEN preserves all metadata")
        public void testIntersectionWithMetadataPreservation() {
            // given
            final String script = """
                    %dw 2.8
                    type Root = {age: Number <~ {description: "Age description"}} & Test
                    
                    type Test = {
                      name: String <~ {label: "Name label", description: "Name description"}
                    } <~ {description: "Test type description"}
                    ---
                    Root
                    """;
            // Same inference and unwrapping as above, here for an intersection whose fields and
            // named operand carry descriptions.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when
            final Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

            // then
            assertTrue(actualComponent instanceof ObjectTypeComponent,
                    "Intersection with metadata should resolve to ObjectTypeComponent, but got: " + actualComponent.getClass().getSimpleName());

            // Only the two field properties are checked; the Test operand's type-level description
            // is not asserted.
            final PropertyComponent ageProperty = TypeHandlerTestUtils.findProperty("age", componentRegistry);
            final PropertyComponent nameProperty = TypeHandlerTestUtils.findProperty("name", componentRegistry);

            // Metadata on a field of the first, inline operand is kept just like metadata from the
            // named Test operand.
            assertEquals("Age description", ageProperty.getDescription(), "Age property should preserve description from first intersection type");
            assertEquals("Name label", nameProperty.getLabel(), "Name property should preserve label from Test type");
            // Label and description given in one annotation are both kept on the merged property.
            assertEquals("Name description", nameProperty.getDescription(), "Name property should preserve description from Test type");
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
            // Same setup as in BasicIntersections, repeated because each nested class keeps its
            // own fields.
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
            intersectionTypeHandler = new IntersectionTypeHandler(componentRegistry, new Patch());
            serviceComponent = ServiceComponent.builder().name("serviceName").build();
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @DisplayName("GIVEN intersection involving incompatible primitives WHEN processed THEN handles NothingType gracefully")
        public void testIntersectionWithIncompatiblePrimitives() {
            // given
            final String script = """
                    %dw 2.8
                    type Root = Number & String
                    ---
                    Root
                    """;
            // Number & String has no common values, so inference gives a type that the handler
            // cannot build.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when & expect
            final Exception exception = assertThrows(RuntimeException.class,
                    () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
                    "Incompatible primitive intersection should throw RuntimeException");

            // The failing intersection is reported as NothingType; the test checks that the
            // message states that no handler exists for it.
            assertTrue(exception.getMessage().contains("No handler found for type NothingType"),
                    "Exception message should indicate NothingType handler is missing, but was: " + exception.getMessage());
        }

        @Test
        @DisplayName("GIVEN intersection of compatible primitive types WHEN processed THEN produces correct result")
        public void testIntersectionCompatiblePrimitives() {
            // given
            final String script = """
                    %dw 2.8
                    type Root = String & String
                    ---
                    Root
                    """;
            // Intersecting a primitive with itself, as opposed to two different primitives above.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when
            final Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

            // then
            assertNotNull(actualComponent, "Compatible primitive intersection should produce a valid component");
            // Identical primitives collapse to that primitive, so the result is a
            // PrimitiveTypeComponent rather than an object.
            assertTrue(actualComponent instanceof PrimitiveTypeComponent,
                    "Compatible primitive intersection should produce a primitive type, but got: " + actualComponent.getClass().getSimpleName());
            // The name is the primitive's, String, not the Root name passed to make, unlike in the
            // object cases.
            assertEquals("String", actualComponent.getName(),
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
            // Fresh registry, factory, handler and service per test, as in the other nested
            // classes.
            componentRegistry = new ComponentRegistry();
            typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new Gson().toJson(o));
            intersectionTypeHandler = new IntersectionTypeHandler(componentRegistry, new Patch());
            serviceComponent = ServiceComponent.builder().name("serviceName").build();
            componentRegistry.registerComponent(serviceComponent);
        }

        @Test
        @Disabled
        @DisplayName("GIVEN intersection with conflicting array types WHEN processed THEN handles Union resolution")
        public void testIntersectionArrayCollision() {
            // given
            final String script = """
                    %dw 2.8
                    type Root = Array<{age: Number}> & Array<Test>
                    
                    type Test = {
                      name: String,
                      age: String
                    }
                    ---
                    Root
                    """;
            // The operands here are arrays of objects rather than objects, so any merge would
            // happen on their element types.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when & expect
            final Exception exception = assertThrows(RuntimeException.class,
                    () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
                    "Array type collision intersection should throw RuntimeException");

            assertTrue(exception.getMessage().contains("Not Heterogeneous Union"),
                    "Exception message should indicate non-heterogeneous union error, but was: " + exception.getMessage());
        }

        @Test
        @Disabled
        @DisplayName("GIVEN intersection with property type conflicts WHEN processed THEN handles Union errors gracefully")
        public void testIntersectionPropertyTypeConflicts() {
            // given
            final String script = """
                    %dw 2.8
                    type Root = {prop: String} & {prop: Number}
                    ---
                    Root
                    """;
            // Inference and unwrapping run only if the test is enabled.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when & expect
            final Exception exception = assertThrows(RuntimeException.class,
                    () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
                    "Property type conflict intersection should throw RuntimeException");

            assertTrue(exception.getMessage().contains("Not Heterogeneous Union"),
                    "Exception message should indicate property type conflict results in union error, but was: " + exception.getMessage());
        }

        /**
         * Skipped as well; the conflict sits two levels down, where nested.value is Number in one
         * operand and String in the other, and extra exists only in the second.
         */
        @Test
        @Disabled
        @DisplayName("GIVEN complex intersection with nested conflicts WHEN processed THEN handles Union resolution errors")
        public void testComplexIntersectionWithNestedConflicts() {
            // given
            final String script = """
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
            // Each operand declares outer, so any merge has to descend into outer and then into
            // nested.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when & expect
            final Exception exception = assertThrows(RuntimeException.class,
                    () -> intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory),
                    "Complex nested conflict intersection should throw RuntimeException");

            assertTrue(exception.getMessage().contains("Not Heterogeneous Union"),
                    "Exception message should indicate complex nested conflicts result in union error, but was: " + exception.getMessage());
        }

        /**
         * The one active collision case: the field names a and b are disjoint, so nothing collides
         * and the merge is expected to succeed.
         */
        @Test
        @DisplayName("GIVEN intersection without conflicts WHEN processed THEN merges successfully")
        public void testIntersectionWithoutConflicts() {
            // given
            final String script = """
                    %dw 2.8
                    type Root = {a: String} & {b: Number}
                    ---
                    Root
                    """;
            // Same inference and unwrapping as in the other tests.
            final DWType weaveType = engine.inferDWTypeOf(script).get();
            final DWType dwType = ((TypeType) weaveType).getType();

            // when
            final Component actualComponent = intersectionTypeHandler.make(dwType, "Root", serviceComponent, typeFactory);

            // then
            assertNotNull(actualComponent, "Non-conflicting intersection should produce a valid component");
            // The merged object keeps the name passed to make, as in the basic intersection case.
            assertEquals("Root", actualComponent.getName(), "Component name should be 'Root' for non-conflicting intersection");
            assertTrue(actualComponent instanceof ObjectTypeComponent,
                    "Non-conflicting intersection should resolve to an object type, but got: " + actualComponent.getClass().getSimpleName());

            // a comes from the first operand and b from the second, and both are found in the same
            // fresh registry.
            final PropertyComponent aProperty = TypeHandlerTestUtils.findProperty("a", componentRegistry);
            final PropertyComponent bProperty = TypeHandlerTestUtils.findProperty("b", componentRegistry);

            TypeHandlerTestUtils.assertPropertyType(aProperty, "String", componentRegistry);
            // Number again maps to a component named Double.
            TypeHandlerTestUtils.assertPropertyType(bProperty, "Double", componentRegistry);
        }
    }
}
