/*
 * Runs a DataWeave script through the scripting engine to infer the type named Root, then passes
 * that type to ArrayTypeHandler with a fresh registry that holds one service component. The test
 * checks that a description attached to the Array<String> declaration ends up neither on the array
 * component nor on its element component, which is looked up in the registry.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import static com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeHandlerTestUtils.findById;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.ArrayTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.WeaveType;

public class ArrayTypeHandlerTest {

  private final DataWeaveScriptingEngine engine = new DataWeaveScriptingEngine();

  @Test
  @DisplayName("GIVEN an Array<String> with a description in its inner type WHEN called to make THEN the description is neither on the List nor the property type")
  public void testDescriptionIsNotAssignedToTheType() {
    String script = """
            %dw 2.8
            type Root = Array<String> <~ {description: "the description"}
            ---
            Root
            """;
    // The test assumes inference succeeds and unwraps the result directly with get().
    final WeaveType weaveType = engine.inferTypeOf(script).get();
    // The script body is the type reference Root, so the inferred value is a type-of-type; getType
    // yields the declared Array<String> itself.
    final DWType dwType = ((TypeType) weaveType).getType();

    ComponentRegistry componentRegistry = new ComponentRegistry();
    // The factory shares the handler's registry, so the element component it creates can be found
    // through componentRegistry below.
    final TypeFactory typeFactory = new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"));

    Component serviceComponent = ServiceComponent.builder().name("serviceName").build();
    componentRegistry.registerComponent(serviceComponent);

    ArrayTypeHandler arrayTypeHandler = new ArrayTypeHandler(componentRegistry);

    // Here the outer argument is null, unlike the intersection tests; the cast is needed because
    // make returns a plain Component.
    ArrayTypeComponent actualComponent =
        (ArrayTypeComponent) arrayTypeHandler.make(dwType, "Root", null, typeFactory);
    // The element type is matched against the registry's components to reach the String component
    // built for the array.
    Component primitiveType = findById(actualComponent.getElementType(), componentRegistry.getComponents());

    Assertions.assertNull(actualComponent.getDescription(), "Array description should be null");
    Assertions.assertNull(primitiveType.getDescription(),
        "Primitive (the String inside Array<String>) description should be null");

    // Prints the result for inspection only; nothing here is asserted.
    System.out.println(actualComponent);
  }

}
