/*
 * Checks the three yes/no answers of Patch, which decide whether a component at a given path gets
 * reference explosion, soft intersection resolution, or out-parameter soft intersection
 * resolution. Each test loads a Patch from "patch.json", adds entries to the patch for
 * "testService", then stubs the registry to report a service name and the path of a mocked outer
 * component. The Patch method is called last, once the stubs are set, and its boolean is asserted.
 * The registry and factory mocks are rebuilt before every test, and the nested classes each hold
 * their own Patch field.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.WeaveType;

public class PatchTest {

    /**
     * Mocked registry that answers the two lookups the Patch checks make here: the current service
     * component and the path of the outer component.
     */
    private ComponentRegistry componentRegistry;
    /**
     * Mocked factory handed to every Patch call. The Patch methods take no registry argument, so
     * the registry stubs only matter because of the wiring in setup.
     */
    private TypeFactory typeFactory;

    @BeforeEach
    void setup() {
        // Fresh mocks per test keep stubs from one test out of the next, since every test re-stubs
        // getServiceComponent and some stub getPath.
        componentRegistry = mock(ComponentRegistry.class);
        typeFactory = mock(TypeFactory.class);
        // Without this stub a Mockito mock would return null for getComponentRegistry, and the
        // registry stubs set later in each test would never be seen through the factory.
        when(typeFactory.getComponentRegistry()).thenReturn(componentRegistry);
    }

    @Nested
    @DisplayName("Dereference Patching")
    class DereferencePatching {
        /**
         * Initialised from the "patch.json" resource. Under JUnit's default per-method lifecycle a
         * new nested instance, and so this initialiser, runs for each test, and each test adds its
         * own entries through getServicePatch.
         */
        private final Patch patch = Patch.fromResource("patch.json");

        @Test
        @DisplayName("GIVEN no 'dereference' patch for shortName " +
                "WHEN patchDereference is called " +
                "THEN returns empty")
        public void testPatchDereferenceWithNoMatchingShortName() {
            Component outer = mock(Component.class);
            String shortName = "referenceTypeShortName";
            String serviceName = "testService";
            // A path is written top-down as slash-separated "name#KIND" segments, here three of
            // them: the service, an object and a property type.
            ComponentPath path = ComponentPath.fromTopDown("testService#SERVICE/myObject#OBJECT/myField#PROPERTY_TYPE");


            // Setup a dereference patch with different shortName
            patch.getServicePatch(serviceName).dereferences().put("anotherReferenceTypeShortName", Set.of(path));

            // Setup matching path for the outer component
            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name(serviceName).build());
            // The outer component resolves to exactly the path stored in the patch. The only thing
            // that differs is the short name, so a false result shows that the lookup is keyed by
            // short name and not by path alone.
            when(componentRegistry.getPath(outer)).thenReturn(path);

            // The short name asked for is "referenceTypeShortName", while the only key added is
            // "anotherReferenceTypeShortName", so no path set is found for it.
            boolean result = patch.shouldExplodeReferenceType(shortName, outer, typeFactory);
            assertFalse(result, "should be false" +
                    "because no dereference patch is defined");

        }

        @Test
        @DisplayName("GIVEN a 'dereference' patch " +
                "WHEN path is not in the set " +
                "THEN returns empty")
        public void testPatchDereferenceWithNonMatchingPath() {
            Component outer = mock(Component.class);
            String shortName = "referenceTypeShortName";
            String serviceName = "testService";
            // This path is registered under the same short name the test later asks about, so the
            // key lookup itself succeeds.
            ComponentPath path = ComponentPath.fromTopDown("testService#SERVICE/myObject#OBJECT/myField#PROPERTY_TYPE");


            // Setup a dereference patch with matching shortName
            patch.getServicePatch(serviceName).dereferences().put(shortName, Set.of(path));

            // Path for the outer component is different
            ComponentPath differentPath = ComponentPath.fromTopDown("testService#SERVICE/differentObject#OBJECT/myField#PROPERTY_TYPE");

            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name(serviceName).build());
            // Worked case: the stored path has segments testService/myObject/myField and the
            // reported path has testService/differentObject/myField. The first and last segments
            // match but the middle one does not, so a false result means the whole path must match
            // the stored one.
            when(componentRegistry.getPath(outer)).thenReturn(differentPath);

            // Short name and service both match here, so only the path comparison can make this
            // false.
            boolean result = patch.shouldExplodeReferenceType(shortName, outer, typeFactory);
            assertFalse(result, "should be false " +
                    "because no dereference patch is defined");
        }

        @Test
        @DisplayName("GIVEN a 'dereference' patch " +
                "WHEN path is in the set " +
                "THEN returns new component")
        public void testPatchDereferenceWithMatchingPath() {

            Component outer = mock(Component.class);
            String shortName = "referenceTypeShortName";
            String serviceName = "testService";
            // Same path as the one reported by getPath below, so short name, service and path all
            // agree.
            ComponentPath path = ComponentPath.fromTopDown("testService#SERVICE/myObject#OBJECT/myField#PROPERTY_TYPE");

            patch.getServicePatch(serviceName).dereferences().put(shortName, Set.of(path));

            // Setup matching path for the outer component
            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name(serviceName).build());
            // Returning the identical path value lets the set membership check succeed for the
            // entry added above.
            when(componentRegistry.getPath(outer)).thenReturn(path);

            // Mock implementation of make in TypeFactory so we can get the exploded component
            Component newComponent = mock(Component.class);
            when(typeFactory.make(any(WeaveType.class), anyString(), any(Component.class)))
                    .thenReturn(newComponent);
            ReferenceType referenceType = mock(ReferenceType.class);
            when(referenceType.resolveType()).thenReturn(mock(WeaveType.class));

            // Expected true: the short name key exists and its set holds the component's path.
            boolean result = patch.shouldExplodeReferenceType(shortName, outer, typeFactory);
            assertTrue(result, "should be true " +
                    "because dereference patch is defined");
        }
    }

    @Nested
    @DisplayName("Intersection Type Patching")
    class IntersectionTypePatching {
        private final Patch patch = Patch.fromResource("patch.json");

        @Test
        @DisplayName("GIVEN no patch for the service " +
                "WHEN patchIntersectionType is called " +
                "THEN returns empty")
        public void testPatchIntersectionWithNoServicePatch() {
            // Nothing is added to any service patch here, and getPath is left unstubbed, so the
            // mock would return null if it were asked for a path.
            Component outer = mock(Component.class);

            // Setup matching path for a different service
            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name("NotPatchedService").build());
            // The service is reported as "NotPatchedService", for which this test added no
            // entries, so the answer has to come from the service name alone.
            boolean result = patch.shouldApplySoftIntersectionResolution(outer, typeFactory);

            assertFalse(result, "should be false " +
                    "because no patch is defined for the service");
        }

        @Test
        @DisplayName("GIVEN 'softIntersectionResolution' patch " +
                "WHEN path is not in the set " +
                "THEN returns empty")
        public void testPatchIntersectionWithNonMatchingPath() {
            Component outer = mock(Component.class);
            String serviceName = "testService";
            // This path goes into the softIntersectionResolution set, which holds paths directly
            // with no short name key, unlike the dereference map.
            ComponentPath path = ComponentPath.fromTopDown("testService#SERVICE/myObject#OBJECT/myField#PROPERTY_TYPE");

            // Even if service patch exists for the service
            patch.getServicePatch(serviceName).softIntersectionResolution().add(path);

            // Path for the outer component is different
            ComponentPath differentPath = ComponentPath.fromTopDown("testService#SERVICE/differentObject#OBJECT/myField#PROPERTY_TYPE");
            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name(serviceName).build());
            // Differs from the stored path only in the object segment, the same kind of mismatch
            // as in the dereference case above.
            when(componentRegistry.getPath(outer)).thenReturn(differentPath);

            // Only the service name and path decide this check, since no short name is passed.
            boolean result = patch.shouldApplySoftIntersectionResolution(outer, typeFactory);
            assertFalse(result, "should be false because the path is not in the softIntersectionResolution set");
        }

        @Test
        @DisplayName("GIVEN 'softIntersectionResolution' patch " +
                "WHEN path is in the set " +
                "THEN returns new component")
        public void testPatchIntersectionWithMatchingPath() {

            DWScriptingEngine dwScriptingEngine = DWScriptingEngine.builder().build();
            String dwScriptInferMultipleTypes = """
                    %dw 2.8
                    type Root = {age: Number} & Test & {id : Number}
                    
                    type Test = {
                      name: String <~ {label: "Label for Test.name"}
                    } <~ {label : "Label for Test"}
                    ---
                    Root
                    """;
            DWType dwType = dwScriptingEngine.inferDWTypeOf(dwScriptInferMultipleTypes).get();

            ((TypeType) dwType).getType();

            Component outer = mock(Component.class);
            String serviceName = "testService";
            // Added to the softIntersectionResolution set below and also returned by getPath, so
            // the membership check should find it.
            ComponentPath path = ComponentPath.fromTopDown("testService#SERVICE/myObject#OBJECT/myField#PROPERTY_TYPE");

            // Setup matching path for the outer component
            patch.getServicePatch(serviceName).softIntersectionResolution().add(path);

            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name(serviceName).build());
            when(componentRegistry.getPath(outer)).thenReturn(path);

            // Mock implementation of make in TypeFactory so we can get the exploded component
            Component newComponent = mock(Component.class);
            when(typeFactory.make(any(WeaveType.class), anyString(), any(Component.class)))
                    .thenReturn(newComponent);
            // Expected true because the reported service is "testService" and the reported path
            // equals the stored one.
            boolean result = patch.shouldApplySoftIntersectionResolution(outer, typeFactory);
            assertTrue(result, "should be true because the path is in the softIntersectionResolution set");
        }
    }


    @Nested
    @DisplayName("Out Parameter Intersection Patching")
    class OutParameterIntersectionPatching {
        /**
         * The out-parameter checks read a separate set, outParameterIntersectionResolution, so
         * entries added to softIntersectionResolution in the other nested class are not meant to
         * affect them.
         */
        private final Patch patch = Patch.fromResource("patch.json");

        @Test
        @DisplayName("GIVEN no patch for the service " +
                "WHEN patchOutParameterIntersectionType is called " +
                "THEN returns empty")
        public void testPatchOutParameterWithNoServicePatch() {
            Component outer = mock(Component.class);

            // Setup matching path for a different service
            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name("NotPatchedService").build());

            boolean result = patch.shouldApplyOutParameterSoftIntersectionResolution(outer, typeFactory);

            assertFalse(result, "should be false because no patch is defined for the service");
        }

        @Test
        @DisplayName("GIVEN 'outParameterIntersectionResolution' patch " +
                "WHEN path not in set " +
                "THEN returns empty")
        public void testPatchOutParameterWithNonMatchingPath() {
            Component outer = mock(Component.class);
            String serviceName = "testService";
            // Stored in the out-parameter set, the set this check is expected to consult rather
            // than softIntersectionResolution.
            ComponentPath path = ComponentPath.fromTopDown("testService#SERVICE/myObject#OBJECT/myField#PROPERTY_TYPE");

            // Even if service patch exists for the service
            patch.getServicePatch(serviceName).outParameterIntersectionResolution().add(path);

            // Path for the outer component is different
            ComponentPath differentPath = ComponentPath.fromTopDown("testService#SERVICE/differentObject#OBJECT/myField#PROPERTY_TYPE");
            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name(serviceName).build());
            // The reported path replaces myObject with differentObject, so it is not equal to the
            // stored entry even though service and property segments agree.
            when(componentRegistry.getPath(outer)).thenReturn(differentPath);

            boolean result = patch.shouldApplyOutParameterSoftIntersectionResolution(outer, typeFactory);
            assertFalse(result, "should be false because the path is not in the outParameterIntersectionResolution set");
        }

        @Test
        @DisplayName("GIVEN 'outParameterIntersectionResolution' patch " +
                "WHEN path is in the set " +
                "THEN returns new DWType")
        public void testPatchOutParameterWithMatchingPath() {
            DWScriptingEngine dwScriptingEngine = DWScriptingEngine.builder().build();
            String dwScriptInferMultipleTypes = """
                    %dw 2.8
                    type Root = {age: Number} & Test & {id : Number}
                    
                    type Test = {
                      name: String <~ {label: "Label for Test.name"}
                    } <~ {label : "Label for Test"}
                    ---
                    Root
                    """;
            DWType dwType = dwScriptingEngine.inferDWTypeOf(dwScriptInferMultipleTypes).get();

            ((TypeType) dwType).getType();

            Component outer = mock(Component.class);
            String serviceName = "testService";
            // Same three-segment path that is both stored in the out-parameter set and returned by
            // getPath.
            ComponentPath path = ComponentPath.fromTopDown("testService#SERVICE/myObject#OBJECT/myField#PROPERTY_TYPE");

            // Path for the outer component matches one in the outParameterIntersectionResolution set
            patch.getServicePatch(serviceName).outParameterIntersectionResolution().add(path);
            when(componentRegistry.getServiceComponent()).thenReturn(ServiceComponent.builder().name(serviceName).build());
            when(componentRegistry.getPath(outer)).thenReturn(path);

            // Expected true: service "testService" has this exact path in its
            // outParameterIntersectionResolution set.
            boolean result = patch.shouldApplyOutParameterSoftIntersectionResolution(outer, typeFactory);
            assertTrue(result, "should be true because the path is in the outParameterIntersectionResolution set");

        }
    }
}
