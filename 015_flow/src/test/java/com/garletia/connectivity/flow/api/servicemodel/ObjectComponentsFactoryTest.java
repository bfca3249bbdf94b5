/*
 * Exercises ObjectComponentsFactory.getComponents across the release constants R256, R258, R260
 * and R262. Each test compiles a small DataWeave script with DataWeaveScriptingEngine, takes the
 * inferred type, builds a factory with a Gson-based serializer function, and inspects the returned
 * Component list. The simple-object tests only require a non-empty result. The array tests filter
 * for OBJECT components and require the first one to have an empty name, which is how an anonymous
 * inline object shows up.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.TypeType;
import org.mule.weave.v2.ts.WeaveType;

public class ObjectComponentsFactoryTest {

  /**
   * Serializer handed to the factory; it creates a new Gson with default settings on each call and
   * returns the JSON text.
   */
  private static String toJson(Object src) {
    return new Gson().toJson(src);
  }

  private DWType compileSimpleDWType() {
    // The script declares a type, and its body is the type itself, so inference yields a TypeType
    // whose getType() unwraps the declared object type. get() fails if inference gives no type,
    // and the cast throws if the result is not a TypeType.
    String script = """
            %dw 2.8
            type SimpleType = { field: String }
            ---
            SimpleType
            """;
    DataWeaveScriptingEngine engine = new DataWeaveScriptingEngine();
    WeaveType weaveType = engine.inferTypeOf(script).get();
    return ((TypeType) weaveType).getType();
  }

  private DWType compileArrayOfInlineObjectDWType() {
    // The array element is an inline object with no type name of its own, which is the case the
    // anonymous-name tests depend on.
    String script = """
            %dw 2.8
            type MY_ARRAY = Array<{prop: String}>
            ---
            MY_ARRAY
            """;
    DataWeaveScriptingEngine engine = new DataWeaveScriptingEngine();
    WeaveType weaveType = engine.inferTypeOf(script).get();
    return ((TypeType) weaveType).getType();
  }

  private ObjectComponentsFactory createFactory() {
    // The method reference is the only thing the factory receives, so each test starts from a
    // fresh factory with no shared state.
    return new ObjectComponentsFactory(ObjectComponentsFactoryTest::toJson);
  }

  @Test
  @DisplayName(
      "GIVEN simple DW type and R256 WHEN getComponents THEN returns non-empty list")
  void returnsComponentsForSimpleType_R256() {
    DWType dwType = compileSimpleDWType();

    ObjectComponentsFactory factory = createFactory();
    // Every test passes "1" as the second argument, so only the release constant changes between
    // these cases.
    List<Component> components = factory.getComponents(SalesforceRelease.R256, "1", dwType);

    Assertions.assertFalse(components.isEmpty(),
        "Expected at least one component for a simple object type using R256 factory");
  }

  @Test
  @DisplayName(
      "GIVEN simple DW type and R258 WHEN getComponents THEN returns non-empty list")
  void returnsComponentsForSimpleType_R258() {
    DWType dwType = compileSimpleDWType();

    ObjectComponentsFactory factory = createFactory();
    List<Component> components = factory.getComponents(SalesforceRelease.R258, "1", dwType);

    Assertions.assertFalse(components.isEmpty(),
        "Expected at least one component for a simple object type using R256 factory");
  }

  @Test
  @DisplayName(
      "GIVEN simple DW type and R260 WHEN getComponents THEN returns non-empty list (uses R260 "
          + "factory)")
  void returnsComponentsForSimpleType_R260() {
    DWType dwType = compileSimpleDWType();

    ObjectComponentsFactory factory = createFactory();
    List<Component> components = factory.getComponents(SalesforceRelease.R260, "1", dwType);

    Assertions.assertFalse(components.isEmpty(),
        "Expected at least one component for a simple object type using R260 factory");
  }

  @Test
  @DisplayName(
      "GIVEN simple DW type and R262 WHEN getComponents THEN returns non-empty list (uses R262 "
          + "factory)")
  void returnsComponentsForSimpleType_R262() {
    DWType dwType = compileSimpleDWType();

    ObjectComponentsFactory factory = createFactory();
    List<Component> components = factory.getComponents(SalesforceRelease.R262, "1", dwType);

    Assertions.assertFalse(components.isEmpty(),
        "Expected at least one component for a simple object type using R262 factory");
  }

  @Test
  @DisplayName("GIVEN array of inline object with R256 WHEN getComponents THEN inline object is "
      + "anonymous")
  void dynamicContextProducesAnonymousInlineObject_R256() {
    // Array of inline object -> [obj]
    DWType dwType = compileArrayOfInlineObjectDWType();

    ObjectComponentsFactory factory = createFactory();
    List<Component> components = factory.getComponents(SalesforceRelease.R256, "1", dwType);

    Assertions.assertFalse(components.isEmpty());

    // Matching name() against "OBJECT" keeps only ComponentType.OBJECT entries, and only the first
    // of them is checked below.
    List<Component> objectComponents = components.stream()
        .filter(c -> "OBJECT".equals(c.getComponentType().name()))
        .toList();

    Assertions.assertFalse(objectComponents.isEmpty(), "Expected at least one object component");
    // An empty string, not null, marks the inline object as anonymous; a null name would fail this
    // assertion.
    Assertions.assertEquals("", objectComponents.get(0).getName(),
        "DYNAMIC context should produce anonymous inline object");
  }

  @Test
  @DisplayName(
      "GIVEN array of inline object with R262 WHEN getComponents THEN inline object is always "
          + "anonymous")
  void r262AlwaysProducesAnonymousInlineObject() {
    DWType dwType = compileArrayOfInlineObjectDWType();

    ObjectComponentsFactory factory = createFactory();
    // Same type as the R256 case, and again an empty name is expected, so both releases name this
    // inline object the same way.
    List<Component> components = factory.getComponents(SalesforceRelease.R262, "1", dwType);

    Assertions.assertFalse(components.isEmpty());

    List<Component> objectComponents = components.stream()
        .filter(c -> "OBJECT".equals(c.getComponentType().name()))
        .toList();

    Assertions.assertFalse(objectComponents.isEmpty(), "Expected at least one object component");
    Assertions.assertEquals("", objectComponents.get(0).getName(),
        "R262 should always produce anonymous inline objects regardless of context");
  }
}
