/*
 * Tests ArrayTypeHandler.make by inferring a DataWeave type from a small script, building an array
 * component from it, and resolving the element component through the registry. Each case builds
 * its own ComponentRegistry, an R256TypeFactory reading patch.json and a registered
 * ServiceComponent before calling make. The TypeContext cases pass the same context to both the
 * factory and the handler, then compare element names. An inline object element takes the array's
 * name under STATIC and an empty name under DYNAMIC. Primitive and named element types keep their
 * own names in either context.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import static com.garletia.connectivity.flow.internal.servicemodel.handler.TypeHandlerTestUtils.findById;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.servicemodel.ArrayTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeContext;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r256.R256TypeFactory;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class ArrayTypeHandlerTest {

    /**
     * One engine per test instance; JUnit Jupiter creates a new instance for each test method by
     * default, so every test infers types with its own engine.
     */
    private final DWScriptingEngine engine = DWScriptingEngine.builder().build();

    @Test
    @DisplayName("GIVEN an Array<String> with a description in its inner type WHEN called to make THEN the description is neither on the List nor the property type")
    public void testDescriptionIsNotAssignedToTheType() {
        // The description is applied with <~ to the declared Array<String>; the assertions below
        // check that it ends up on neither the array component nor the String element component.
        final String script = """
                %dw 2.8
                type Root = Array<String> <~ {description: "the description"}
                ---
                Root
                """;
        final DWType weaveType = engine.inferDWTypeOf(script).orElseThrow();
        // The script body names the type, so the inferred result is cast to TypeType and unwrapped
        // to reach the declared array type itself.
        final DWType dwType = ((TypeType) weaveType).getType();

        final ComponentRegistry componentRegistry = new ComponentRegistry();
        // Three-argument factory constructor with no TypeContext; the last argument turns any
        // value into its Gson JSON string.
        final R256TypeFactory typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), src -> new Gson().toJson(src));

        final ServiceComponent serviceComponent = (ServiceComponent) ServiceComponent.builder().name("serviceName").build();
        componentRegistry.registerComponent(serviceComponent);
        // Single-argument handler constructor, unlike the helpers below, which also pass a
        // TypeContext.
        final ArrayTypeHandler arrayTypeHandler = new ArrayTypeHandler(componentRegistry);

        // The outer component is null here, so the service is not given as the array's parent; the
        // cast throws ClassCastException if make returns another component kind.
        final ArrayTypeComponent actualComponent = (ArrayTypeComponent) arrayTypeHandler.make(dwType, "Root", null, typeFactory);

        // The element type is resolved through findById against every registered component, which
        // yields the String element built during make.
        final Component primitiveType = TypeHandlerTestUtils.findById(actualComponent.getElementType(), componentRegistry.getComponents());

        // then
        assertNull(actualComponent.getDescription(), "Array description should be null");
        assertNull(primitiveType.getDescription(), "Primitive (the String inside Array<String>) description should be null");
    }

    @Test
    @DisplayName("GIVEN Array of inline object with STATIC context WHEN make THEN element object preserves array name (legacy)")
    public void testStaticContextPreservesArrayNameForInlineObject() {
        // The helper infers Array<{prop: String}> and builds it with STATIC given to both the
        // factory and the handler.
        final MakeResult result = makeArrayOfInlineObject(TypeContext.STATIC);

        final Component elementType = findById(result.arrayComponent.getElementType(), result.registry.getComponents());

        assertInstanceOf(ObjectTypeComponent.class, elementType);
        // The inline object has no declared name of its own, so under STATIC it takes the array's
        // name, MY_ARRAY.
        assertEquals("MY_ARRAY", elementType.getName(), "STATIC context should propagate the array name to the inline object (legacy behavior)");
    }

    @Test
    @DisplayName("GIVEN Array of inline object with DYNAMIC context WHEN make THEN element object is anonymous")
    public void testDynamicContextProducesAnonymousInlineObject() {
        final MakeResult result = makeArrayOfInlineObject(TypeContext.DYNAMIC);

        final Component elementType = findById(result.arrayComponent.getElementType(), result.registry.getComponents());

        assertInstanceOf(ObjectTypeComponent.class, elementType);
        // Under DYNAMIC the same inline object gets the empty string as its name, not null and not
        // MY_ARRAY.
        assertEquals("", elementType.getName(), "DYNAMIC context should treat inline objects as anonymous (empty name)");
    }

    @Test
    @DisplayName("GIVEN Array of primitive with STATIC context WHEN make THEN element name is the primitive type name")
    public void testStaticContextWithPrimitiveElement() {
        final MakeResult result = makeArrayOfPrimitive(TypeContext.STATIC);

        final Component elementType = findById(result.arrayComponent.getElementType(), result.registry.getComponents());

        assertNotNull(elementType);
        // A primitive element keeps its own type name, String, rather than the array's name.
        assertEquals("String", elementType.getName());
    }

    @Test
    @DisplayName("GIVEN Array of primitive with DYNAMIC context WHEN make THEN element name is the primitive type name")
    public void testDynamicContextWithPrimitiveElement() {
        final MakeResult result = makeArrayOfPrimitive(TypeContext.DYNAMIC);

        final Component elementType = findById(result.arrayComponent.getElementType(), result.registry.getComponents());

        assertNotNull(elementType);
        // Same result as under STATIC, so the context does not change primitive element names.
        assertEquals("String", elementType.getName());
    }

    @Test
    @DisplayName("GIVEN Array of a typed element with STATIC context WHEN make THEN element name is the typed name")
    public void testStaticContextWithTypedObject() {
        final MakeResult result = makeArrayOfTypedObject(TypeContext.STATIC);

        final Component elementType = findById(result.arrayComponent.getElementType(), result.registry.getComponents());

        assertNotNull(elementType);
        // A named element type keeps its declared name, A_TYPE, instead of taking MY_ARRAY.
        assertEquals("A_TYPE", elementType.getName());
    }

    @Test
    @DisplayName("GIVEN Array of a typed element with DYNAMIC context WHEN make THEN element name is the typed name")
    public void testDynamicContextWithTypedObject() {
        final MakeResult result = makeArrayOfTypedObject(TypeContext.DYNAMIC);

        final Component elementType = findById(result.arrayComponent.getElementType(), result.registry.getComponents());

        assertNotNull(elementType);
        // DYNAMIC also keeps A_TYPE, so among these cases only inline objects are named
        // differently by the two contexts.
        assertEquals("A_TYPE", elementType.getName());
    }

    // ========== Helpers ==========

    private record MakeResult(ArrayTypeComponent arrayComponent, ComponentRegistry registry) {}

    /**
     * Returns the registry together with the array component, because the element is only
     * reachable by resolving its reference against the registry's components.
     */
    private MakeResult makeArrayOfInlineObject(TypeContext typeContext) {
        final String script = """
                %dw 2.8
                type MY_ARRAY = Array<{prop: String}>
                ---
                MY_ARRAY
                """;
        final DWType weaveType = engine.inferDWTypeOf(script).orElseThrow();
        final DWType dwType = ((TypeType) weaveType).getType();

        final ComponentRegistry componentRegistry = new ComponentRegistry();
        // The context given here is also given to the handler below; none of these helpers mixes
        // contexts between the two.
        final TypeFactory typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"),
                src -> new Gson().toJson(src), typeContext);
        final ServiceComponent serviceComponent = (ServiceComponent) ServiceComponent.builder().name("service").build();
        componentRegistry.registerComponent(serviceComponent);

        final ArrayTypeHandler handler = new ArrayTypeHandler(componentRegistry, typeContext);
        // Unlike the first test, the service component is passed as the outer component of the
        // array.
        final ArrayTypeComponent arrayComponent = (ArrayTypeComponent) handler.make(dwType, "MY_ARRAY", serviceComponent, typeFactory);
        return new MakeResult(arrayComponent, componentRegistry);
    }

    /**
     * Same steps as makeArrayOfInlineObject, but the element is the plain String primitive.
     */
    private MakeResult makeArrayOfPrimitive(TypeContext typeContext) {
        final String script = """
                %dw 2.8
                type MY_ARRAY = Array<String>
                ---
                MY_ARRAY
                """;
        final DWType weaveType = engine.inferDWTypeOf(script).orElseThrow();
        final DWType dwType = ((TypeType) weaveType).getType();

        final ComponentRegistry componentRegistry = new ComponentRegistry();
        final TypeFactory typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"),
                src -> new Gson().toJson(src), typeContext);
        final ServiceComponent serviceComponent = (ServiceComponent) ServiceComponent.builder().name("service").build();
        componentRegistry.registerComponent(serviceComponent);

        final ArrayTypeHandler handler = new ArrayTypeHandler(componentRegistry, typeContext);
        final ArrayTypeComponent arrayComponent = (ArrayTypeComponent) handler.make(dwType, "MY_ARRAY", serviceComponent, typeFactory);
        return new MakeResult(arrayComponent, componentRegistry);
    }

    /**
     * A_TYPE is declared first and referenced by name, so the element is a named object type
     * rather than an inline one.
     */
    private MakeResult makeArrayOfTypedObject(TypeContext typeContext) {
        final String script = """
                %dw 2.8
                type A_TYPE = { propA: String, propB: Number }
                type MY_ARRAY = Array<A_TYPE>
                ---
                MY_ARRAY
                """;
        final DWType weaveType = engine.inferDWTypeOf(script).orElseThrow();
        final DWType dwType = ((TypeType) weaveType).getType();

        final ComponentRegistry componentRegistry = new ComponentRegistry();
        final TypeFactory typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"),
                src -> new Gson().toJson(src), typeContext);
        final ServiceComponent serviceComponent = (ServiceComponent) ServiceComponent.builder().name("service").build();
        componentRegistry.registerComponent(serviceComponent);

        final ArrayTypeHandler handler = new ArrayTypeHandler(componentRegistry, typeContext);
        final ArrayTypeComponent arrayComponent = (ArrayTypeComponent) handler.make(dwType, "MY_ARRAY", serviceComponent, typeFactory);
        return new MakeResult(arrayComponent, componentRegistry);
    }
}
