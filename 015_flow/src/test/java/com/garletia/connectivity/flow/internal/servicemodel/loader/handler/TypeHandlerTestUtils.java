package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;

import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Shared utilities for type handler test classes to eliminate duplication and dependencies.
 */
public class TypeHandlerTestUtils {

  /**
   * A static engine shared by every caller of processDataWeaveScript. It is separate from the
   * engine field in the test class.
   */
  public static final DataWeaveScriptingEngine ENGINE = new DataWeaveScriptingEngine();

  /**
   * Finds a property component by name in the component registry.
   *
   * @param propertyName the name of the property to find
   * @return the found property component
   * @throws AssertionError if the property is not found
   */
  public static PropertyComponent findProperty(String propertyName, ComponentRegistry componentRegistry) {
    // The name and type filter picks the first PropertyComponent with that name in map iteration
    // order. A miss raises AssertionError so the test fails with a message instead of a
    // NullPointerException.
    return componentRegistry.getComponents().values().stream()
        .filter(c -> c.getName().equals(propertyName) && c instanceof PropertyComponent)
        .map(PropertyComponent.class::cast)
        .findFirst()
        .orElseThrow(() -> new AssertionError("Property '" + propertyName + "' not found"));
  }

  /**
   * Finds any component by name in the component registry.
   *
   * @param componentName the name of the component to find
   * @return the found component
   * @throws AssertionError if the component is not found
   */
  public static Component findComponent(String componentName, ComponentRegistry componentRegistry) {
    // This matches components of any kind. A property and a type with the same name make the
    // result depend on map iteration order.
    return componentRegistry.getComponents().values().stream()
        .filter(c -> c.getName().equals(componentName))
        .findFirst()
        .orElseThrow(() -> new AssertionError("Component '" + componentName + "' not found"));
  }

  /**
   * Creates a DataWeave script from field information. This eliminates hardcoded script strings
   * across tests.
   */
  public static String createDataWeaveScript(String fieldName, String fieldType) {
    // "%%" is needed because formatted would otherwise read "%d" as an integer specifier and fail
    // on a String argument. For example ("id", "String") gives a Root with the single field "id:
    // String".
    return """
        %%dw 2.8
        type Root = {
          %s: %s
        }
        ---
        Root
        """.formatted(fieldName, fieldType);
  }

  /**
   * Finds a component by its ID in the components map.
   *
   * @param id         the component ID to search for
   * @param components the map of components to search in
   * @return the matching component, or null if not found
   */
  public static Component findById(String id, Map<Object, Component> components) {
    // Unlike the name lookups, a miss returns null rather than throwing. A null id never equals a
    // component id, so it also yields null.
    return components.values().stream()
        .filter(component -> component.getId().equals(id))
        .findFirst()
        .orElse(null);
  }

  /**
   * Processes a DataWeave script using the appropriate handler and returns the resulting component.
   * This eliminates duplication of the DataWeave → DWType → processor cast pattern.
   */
  public static Component processDataWeaveScript(
      String script,
      Object handler,
      Component serviceComponent,
      TypeFactory typeFactory) {

    // Complete the pattern: DataWeave → DWType → processor
    WeaveType weaveType = ENGINE.inferTypeOf(script).get();
    // The cast assumes the script body is a type expression like Root. A value body makes it throw
    // ClassCastException.
    DWType dwType = ((TypeType) weaveType).getType();

    // Cast and call make() on the specific handler type
    if (handler instanceof ObjectTypeHandler) {
      return ((ObjectTypeHandler) handler).make(dwType, "Root", serviceComponent, typeFactory);
    } else if (handler instanceof UnionTypeHandler) {
      return ((UnionTypeHandler) handler).make(dwType, "Root", serviceComponent, typeFactory);
    } else if (handler instanceof IntersectionTypeHandler) {
      return ((IntersectionTypeHandler) handler).make(dwType, "Root", serviceComponent, typeFactory);
    } else if (handler instanceof ReferenceTypeHandler) {
      return ((ReferenceTypeHandler) handler).make(dwType, "Root", serviceComponent, typeFactory);
    } else if (handler instanceof ArrayTypeHandler) {
      return ((ArrayTypeHandler) handler).make(dwType, "Root", serviceComponent, typeFactory);
    } else {
      // A null handler also ends here, and handler.getClass() then throws NullPointerException
      // instead of this exception.
      throw new IllegalArgumentException("Unsupported handler type: " + handler.getClass().getSimpleName());
    }
  }

  /**
   * Asserts basic property properties that are common across most tests. This reduces duplication of
   * basic assertions across tests.
   */
  public static void assertBasicProperty(
      PropertyComponent property,
      String expectedName,
      String expectedTypeName,
      ComponentRegistry componentRegistry) {

    assertEquals(expectedName, property.getName(),
        "Property name should match expected value");

    // Properties are expected to be required unless the script marks them optional.
    assertTrue(property.isRequired(),
        expectedName + " field should be required by default");

    // Find property type and validate it
    Component propertyType = findById(property.getPropertyType(),
        componentRegistry.getComponents());

    assertNotNull(propertyType, "Property type should not be null for property: " + expectedName);
    // Only primitive property types pass, so nested object or reference types cannot be checked
    // with this helper.
    assertTrue(propertyType instanceof PrimitiveTypeComponent,
        "Property type should be primitive for property '" + expectedName + "', but got: " +
            propertyType.getClass().getSimpleName());
    assertEquals(expectedTypeName, propertyType.getName(),
        "Property type name should be '" + expectedTypeName + "' for property '" + expectedName + "'");
  }

  /**
   * Asserts that a property component has the expected primitive type reference. Validates that the
   * property exists, has a primitive type component, and that the type name matches the expected
   * value.
   */
  public static void assertPropertyType(PropertyComponent property, String expectedTypeName,
      ComponentRegistry componentRegistry) {
    // This runs the same type checks as assertBasicProperty but skips the name and required
    // checks.
    Component propertyType = findById(property.getPropertyType(),
        componentRegistry.getComponents());

    assertNotNull(propertyType, "Property type should not be null for property: " + property.getName());
    assertTrue(propertyType instanceof PrimitiveTypeComponent,
        "Property type should be primitive for property '" + property.getName() + "', but got: " +
            propertyType.getClass().getSimpleName());
    assertEquals(expectedTypeName, propertyType.getName(),
        "Property type name should be '" + expectedTypeName + "' for property '" + property.getName() + "', but was: "
            + propertyType.getName());
  }

}
