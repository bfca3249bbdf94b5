/*
 * Checks how R262TypeFactory turns DataWeave array types into ArrayTypeComponent trees, by asking
 * whether the element component is named or left with an empty name. Each test infers the type of
 * a small script with the DataWeave engine and builds a fresh ComponentRegistry and factory. It
 * registers an owning service component, then calls make with the declared array type. The
 * element's reference is resolved through findById against everything in the registry, so the
 * assertions only see components that the factory registered there.
 */
package com.garletia.connectivity.flow.internal.servicemodel.r262;

import static com.garletia.connectivity.flow.internal.servicemodel.handler.TypeHandlerTestUtils.findById;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.servicemodel.ArrayTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class AnonymousElementArrayTypeHandlerTest {

  /**
   * With JUnit's default per-method lifecycle, each test method gets its own engine instance.
   */
  private final DWScriptingEngine engine = DWScriptingEngine.builder().build();

  @Test
  @DisplayName("GIVEN Array of inline object WHEN R262 factory makes THEN element object is always anonymous")
  public void testAlwaysProducesAnonymousInlineObject() {
    String script = "%dw 2.8\n" +
        "type MY_ARRAY = Array<{prop: String}>\n" +
        "---\n" +
        "MY_ARRAY\n";
    // The script body is just the type name, so the inferred value is the type of a type;
    // orElseThrow fails the test if inference yields nothing.
    DWType weaveType = engine.inferDWTypeOf(script).orElseThrow();
    // Unwraps the TypeType to reach the declared Array type, which is what make expects rather
    // than the wrapper.
    DWType dwType = ((TypeType) weaveType).getType();

    // A fresh registry per test keeps lookups from seeing components built by another test.
    ComponentRegistry componentRegistry = new ComponentRegistry();
    // The factory gets the registry it fills, the patch read from the patch.json resource, and a
    // serializer that writes the source as JSON; the Object cast selects Gson's toJson(Object)
    // overload.
    TypeFactory typeFactory = new R262TypeFactory(componentRegistry, Patch.fromResource("patch.json"),
        src -> new Gson().toJson((Object) src));

    ServiceComponent.ServiceComponentBuilder<?, ?> serviceComponentBuilder = ServiceComponent.builder();
    ServiceComponent serviceComponent = serviceComponentBuilder.name("service").build();
    // The owning service is registered before make, so the registry already holds it when the
    // factory adds the array and element components under it.
    componentRegistry.registerComponent(serviceComponent);

    // The cast assumes an Array type always yields an ArrayTypeComponent; any other result fails
    // with ClassCastException.
    ArrayTypeComponent arrayComponent = (ArrayTypeComponent) typeFactory.make(dwType, "MY_ARRAY", serviceComponent);

    Component elementType = findById(arrayComponent.getElementType(), componentRegistry.getComponents());
    assertInstanceOf(ObjectTypeComponent.class, elementType);
    // An inline object has no declared type name, so the expected name is the empty string.
    assertEquals("", elementType.getName(), "R262 should always produce anonymous names for inline objects");
  }

  @Test
  @DisplayName("GIVEN nested Array<Array<{prop: String}>> WHEN R262 factory makes THEN both levels produce anonymous elements")
  public void testNestedArraysProduceAnonymousElements() {
    String script = "%dw 2.8\n" +
        "type MY_ARRAY = Array<Array<{prop: String}>>\n" +
        "---\n" +
        "MY_ARRAY\n";
    DWType weaveType = engine.inferDWTypeOf(script).orElseThrow();
    DWType dwType = ((TypeType) weaveType).getType();

    ComponentRegistry componentRegistry = new ComponentRegistry();
    TypeFactory typeFactory = new R262TypeFactory(componentRegistry, Patch.fromResource("patch.json"),
        src -> new Gson().toJson((Object) src));

    ServiceComponent.ServiceComponentBuilder<?, ?> serviceComponentBuilder = ServiceComponent.builder();
    ServiceComponent serviceComponent = serviceComponentBuilder.name("service").build();
    componentRegistry.registerComponent(serviceComponent);

    ArrayTypeComponent outerArrayComponent = (ArrayTypeComponent) typeFactory.make(dwType, "MY_ARRAY", serviceComponent);

    // The outer element must itself be an array component, found by the same id lookup.
    Component innerArrayComponent = findById(outerArrayComponent.getElementType(), componentRegistry.getComponents());
    assertInstanceOf(ArrayTypeComponent.class, innerArrayComponent);

    // A second lookup goes one level deeper, showing that anonymity holds past the first array.
    Component innerObjectType = findById(((ArrayTypeComponent) innerArrayComponent).getElementType(), componentRegistry.getComponents());
    assertInstanceOf(ObjectTypeComponent.class, innerObjectType);
    assertEquals("", innerObjectType.getName(), "Nested inline object should be anonymous at all levels");
  }

  @Test
  @DisplayName("GIVEN Array of named reference type WHEN R262 factory makes THEN element preserves the reference name")
  public void testNamedReferenceTypePreservesName() {
    String script = "%dw 2.8\n" +
        "type A_TYPE = { propA: String, propB: Number }\n" +
        "type MY_ARRAY = Array<A_TYPE>\n" +
        "---\n" +
        "MY_ARRAY\n";
    DWType weaveType = engine.inferDWTypeOf(script).orElseThrow();
    DWType dwType = ((TypeType) weaveType).getType();

    ComponentRegistry componentRegistry = new ComponentRegistry();
    TypeFactory typeFactory = new R262TypeFactory(componentRegistry, Patch.fromResource("patch.json"),
        src -> new Gson().toJson((Object) src));

    ServiceComponent.ServiceComponentBuilder<?, ?> serviceComponentBuilder = ServiceComponent.builder();
    ServiceComponent serviceComponent = serviceComponentBuilder.name("service").build();
    componentRegistry.registerComponent(serviceComponent);

    ArrayTypeComponent arrayComponent = (ArrayTypeComponent) typeFactory.make(dwType, "MY_ARRAY", serviceComponent);

    Component elementType = findById(arrayComponent.getElementType(), componentRegistry.getComponents());
    assertNotNull(elementType);
    // Unlike the inline cases, the element comes from the declared A_TYPE, so its name must
    // survive instead of becoming empty.
    assertEquals("A_TYPE", elementType.getName(), "Named reference types should preserve their name");
  }
}
