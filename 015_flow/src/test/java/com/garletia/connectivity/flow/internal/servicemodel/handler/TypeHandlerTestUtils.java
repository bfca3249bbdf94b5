package com.garletia.connectivity.flow.internal.servicemodel.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;

import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Utility class for type handler unit tests providing common test helpers and DataWeave integration.
 * <p>
 * This centralizes common patterns found across type handler tests including:
 * - DataWeave type inference and handler processing setup
 * - Component lookup helpers (findById, findProperty, findComponent)
 * - Component assertion helpers for common validation patterns
 * - DataWeave script generation helpers for testing
 */
public class TypeHandlerTestUtils {
    
    /**
     * Built once when the class loads and shared by every test that uses these helpers.
     */
    public static final DWScriptingEngine ENGINE = DWScriptingEngine.builder().build();
    /**
     * Helper method to find a property by name in the component registry.
     * Throws an AssertionError if no such property exists.
     */
    public static PropertyComponent findProperty(String propertyName, ComponentRegistry componentRegistry) {
        // Only the first match is returned. If several properties share a name, which one comes
        // back depends on the registry map's iteration order.
        return componentRegistry.getComponents().values().stream()
                .filter(c -> c.getName().equals(propertyName) && c instanceof PropertyComponent)
                .map(PropertyComponent.class::cast)
                .findFirst()
                .orElseThrow(() -> new AssertionError("Property '" + propertyName + "' not found"));
    }
    /**
     * Helper method to find a component by name in the component registry.
     * Throws an AssertionError if no such component exists.
     */
    public static Component findComponent(String componentName, ComponentRegistry componentRegistry) {
        // Matches components of any kind, so a property and a type with the same name compete for
        // the first match.
        return componentRegistry.getComponents().values().stream()
                .filter(c -> c.getName().equals(componentName))
                .findFirst()
                .orElseThrow(() -> new AssertionError("Component '" + componentName + "' not found"));
    }
    /**
     * Helper method to create a DataWeave script with standard header and field definition.
     * 
     * @param fieldName the field name for the type definition
     * @param fieldType the DataWeave type for the field
     * @return complete DataWeave script with header and Root type
     */
    public static String createDataWeaveScript(String fieldName, String fieldType) {
        // `%%` is the format escape for a literal `%`, giving the `%dw 2.8` header. For example,
        // ("age", "Number") yields a script declaring `type Root = { age: Number }` whose body is
        // `Root`. Both arguments are inserted verbatim, so a field name that DataWeave requires to
        // be quoted must be passed already quoted.
        return String.format("%%dw 2.8\ntype Root = {\n  %s: %s\n}\n---\nRoot\n", fieldName, fieldType);
    }
    /**
     * Generic helper method to find a component by ID in a components map.
     * Returns null if no component has the given ID.
     */
    public static Component findById(String id, Map<Object, Component> components) {
        // Returns null rather than throwing, so callers must check the result, as the assertion
        // helpers below do.
        return components.values().stream()
                .filter(component -> component.getId().equals(id))
                .findFirst()
                .orElse(null);
    }
    
    /**
     * Processes a DataWeave script using the specified type handler.
     * This centralizes the common pattern of inferring DataWeave types and processing them.
     * 
     * @param script the DataWeave script to process
     * @param handler the type handler to use for processing
     * @param serviceComponent the service component context
     * @param typeFactory the type factory for creating components
     * @return the resulting component after processing
     */
    public static Component processDataWeaveScript(String script, Object handler, Component serviceComponent, 
                                                  TypeFactory typeFactory) {
        // Infer the script's type and unwrap the Root type definition
        DWType weaveType = (DWType) ENGINE.inferDWTypeOf(script).get();
        // The script's body is the bare reference `Root`, so its inferred type is a TypeType
        // wrapping the declared type; getType() unwraps it to the object type the handlers expect.
        // A body that is not a type reference fails this cast with a ClassCastException, and get()
        // on the line above throws when no type was inferred.
        DWType type = ((TypeType) weaveType).getType();
        
        // Cast to appropriate handler type and process
        if (handler instanceof ObjectTypeHandler) {
            // The handlers are dispatched by explicit casts, one branch per type. "Root" matches
            // the type name declared by createDataWeaveScript.
            return ((ObjectTypeHandler) handler).make(type, "Root", serviceComponent, typeFactory);
        } else if (handler instanceof UnionTypeHandler) {
            return ((UnionTypeHandler) handler).make(type, "Root", serviceComponent, typeFactory);
        } else if (handler instanceof IntersectionTypeHandler) {
            return ((IntersectionTypeHandler) handler).make(type, "Root", serviceComponent, typeFactory);
        } else if (handler instanceof ReferenceTypeHandler) {
            return ((ReferenceTypeHandler) handler).make(type, "Root", serviceComponent, typeFactory);
        } else if (handler instanceof ArrayTypeHandler) {
            return ((ArrayTypeHandler) handler).make(type, "Root", serviceComponent, typeFactory);
        }
        
        // A null handler fails every instanceof check and then throws NullPointerException from
        // getClass(), not IllegalArgumentException.
        throw new IllegalArgumentException("Unsupported handler type: " + handler.getClass().getSimpleName());
    }
    
    /**
     * Asserts standard property characteristics:
     * - Name matches expected value
     * - Property is required
     * - Property has primitive type with expected name
     * 
     * @param property the property component to validate
     * @param expectedName the expected property name
     * @param expectedTypeName the expected type name for the primitive type
     * @param componentRegistry the component registry for type lookups
     */
    public static void assertBasicProperty(PropertyComponent property, String expectedName, 
                                          String expectedTypeName, ComponentRegistry componentRegistry) {
        assertEquals(expectedName, property.getName(), "Property name should match expected value");
        // Fields declared optional fail here; use assertPropertyType to check only the type.
        assertTrue(property.isRequired(), expectedName + " field should be required by default");
        
        // getPropertyType() holds a component ID, not a name, so it is resolved against the
        // registry.
        Component propertyType = findById(property.getPropertyType(), componentRegistry.getComponents());
        assertNotNull(propertyType, "Property type should not be null for property: " + expectedName);
        assertTrue(propertyType instanceof PrimitiveTypeComponent, 
                  "Property type should be primitive for property '" + expectedName + "', but got: " + propertyType.getClass().getSimpleName());
        assertEquals(expectedTypeName, propertyType.getName(),
                    "Property type name should be '" + expectedTypeName + "' for property '" + expectedName + "'");
    }
    
    /**
     * Asserts that a property has the expected primitive type name.
     * 
     * @param property the property component to validate
     * @param expectedTypeName the expected primitive type name
     * @param componentRegistry the component registry for type lookups
     */
    public static void assertPropertyType(PropertyComponent property, String expectedTypeName, 
                                         ComponentRegistry componentRegistry) {
        // Same lookup as assertBasicProperty, without the name and required checks.
        Component propertyType = findById(property.getPropertyType(), componentRegistry.getComponents());
        assertNotNull(propertyType, "Property type should not be null for property: " + property.getName());
        assertTrue(propertyType instanceof PrimitiveTypeComponent, 
                  "Property type should be primitive for property '" + property.getName() + "', but got: " + propertyType.getClass().getSimpleName());
        assertEquals(expectedTypeName, propertyType.getName(),
                    "Property type name should be '" + expectedTypeName + "' for property '" + property.getName() + "', but was: " + propertyType.getName());
    }
    
}
