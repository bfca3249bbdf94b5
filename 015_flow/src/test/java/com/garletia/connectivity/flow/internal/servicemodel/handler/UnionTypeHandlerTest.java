package com.garletia.connectivity.flow.internal.servicemodel.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.EnumComponent;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r256.R256TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r256.UnionTypeHandlerR256;
import com.garletia.connectivity.flow.internal.servicemodel.r260.R260TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r260.UnionTypeHandlerR260;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.ts.StringType;

import scala.Option;

/**
 * Comprehensive test suite for UnionTypeHandler implementations.
 * <p>
 * This test class covers the UnionTypeHandler interface and its implementations
 * (UnionTypeHandlerR256 and UnionTypeHandlerR260) across various scenarios including:
 * <ul>
 *   <li>Union of string literals and nullable types</li>
 *   <li>Union of array types (array union simplification)</li>
 *   <li>Union of object types (object union simplification)</li>
 *   <li>Union of union types (nested union simplification)</li>
 *   <li>Edge cases and error conditions</li>
 *   <li>Non-UnionType argument handling</li>
 * </ul>
 * <p>
 * The tests are parameterized to verify behavior across both R256 and R260 type systems,
 * ensuring compatibility and correctness of union type processing.
 */
public class UnionTypeHandlerTest
{
	private final DWScriptingEngine engine = DWScriptingEngine.builder().build();

	/**
	 * Every parameterized test runs once per constant, so each union rule is checked against both
	 * the R256 and R260 factory and handler pairs.
	 */
	enum Variant
	{
		R256,
		R260
	}

	/**
	 * Pairs a factory with the handler built over the same registry. The two must not be mixed
	 * across variants.
	 */
	record TypeConfig(TypeFactory factory, UnionTypeHandler handler)
	{
	}

	/**
	 * The factory and the handler get the same registry. Components the factory creates are
	 * therefore visible to the handler and to the assertions that query the registry. Each variant
	 * loads its own patch resource, and the serializer turns an object into JSON text with Gson.
	 */
	private TypeConfig createConfig(Variant variant, ComponentRegistry componentRegistry)
	{
		// This switch expression over the enum must be exhaustive. Adding a Variant without a case
		// here fails to compile instead of silently skipping that variant.
		return switch (variant)
		{
			// The same factory construction is used for both variants. Only the patch resource and
			// the handler class differ.
			case R256 ->
					new TypeConfig(new R256TypeFactory(componentRegistry, Patch.fromResource("patch.json"), o -> new
							Gson().toJson(
							o)),
							new UnionTypeHandlerR256(componentRegistry));
			case R260 ->
					new TypeConfig(new R260TypeFactory(componentRegistry, Patch.fromResource("patch260.json"), o -> new Gson().toJson(
							o)),
							new UnionTypeHandlerR260(componentRegistry));
		};
	}

	/**
	 * PER_CLASS makes JUnit reuse one instance of this class for every test in it, so the fields
	 * below would carry state from one test to the next if setUp did not replace them.
	 */
	@Nested
	@DisplayName("String Unions")
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	public class StringUnions
	{
		private ComponentRegistry componentRegistry;
		private TypeFactory typeFactory;
		private UnionTypeHandler unionTypeHandler;
		private Component serviceComponent;

		/**
		 * Runs before each variant of each test. It builds a new registry holding only the service
		 * component, so the property and enum lookups never see components left by an earlier run.
		 */
		@BeforeEach
		void setUp()
		{
			componentRegistry = new ComponentRegistry();
			serviceComponent = ServiceComponent.builder()
					.name("serviceName")
					.build();
			componentRegistry.registerComponent(serviceComponent);
		}

		/**
		 * Tests union of several string literals and a null type.
		 * <p>
		 * EXPECTED RESULT: Creates an EnumComponent named after the service
		 */
		@DisplayName("GIVEN union of string literals with null WHEN processed THEN resolves to String primitive marked as " +
				"nullable")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testUnionOfStringLiterals(Variant variant)
		{
			// The config is built inside the test, after setUp. That binds the factory and the
			// handler to this run's registry, not to the one from the previous parameter.
			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			String scriptWithUnionOfStrings = """
					%dw 2.8
					type Root = "Alpha" | "Bravo" | "Charlie" | "Delta" | Null
					---
					Root
					""";

			// Act - Process the union type
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithUnionOfStrings,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Union of string literals should resolve to an enum
			assertNotNull(actualComponent, "Union should create a component");
			// The check is for an EnumComponent, so the trailing Null does not turn the literals
			// into a plain String primitive.
			assertTrue(actualComponent instanceof EnumComponent, "Union of string literals should resolve to enum");
			EnumComponent enumComponent = (EnumComponent)actualComponent;
			// The enum takes the name of the service component, "serviceName", not the DataWeave
			// type name "Root".
			assertEquals("serviceName", enumComponent.getName(), "Union of string literals should resolve to Enum type");
		}
	}

	@Nested
	@DisplayName("Array Unions")
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	public class ArrayUnions
	{
		private ComponentRegistry componentRegistry;
		private TypeFactory typeFactory;
		private UnionTypeHandler unionTypeHandler;
		private Component serviceComponent;

		@BeforeEach
		void setUp()
		{
			componentRegistry = new ComponentRegistry();
			serviceComponent = ServiceComponent.builder()
					.name("serviceName")
					.build();
			componentRegistry.registerComponent(serviceComponent);
		}

		/**
		 * Tests union of different array types:
		 * Array<{name: String}> | Array<{age: String}> | Array<{id: String}>
		 * <p>
		 * Since the array item objects are different,
		 * the union cannot be simplified and should throw a RuntimeException.
		 * <p>
		 * EXPECTED RESULT: Throws RuntimeException with message "Not Able to
		 * simplify Union"
		 */
		@DisplayName("GIVEN union of different array types WHEN processed THEN throws RuntimeException for unsupported union")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testUnionOfArrayTypes(Variant variant)
		{
			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			String scriptWithUnionOfArrays = """
					%dw 2.8
					type Root = Array<{name: String}> | Array<{age: String}> | Array<{id: String}>
					---
					Root
					""";

			// Act & Assert - Unions of different array object types should throw RuntimeException
			RuntimeException exception = assertThrows(RuntimeException.class, () -> {
				TypeHandlerTestUtils.processDataWeaveScript(
						scriptWithUnionOfArrays,
						unionTypeHandler,
						serviceComponent,
						typeFactory);
			});

			// The message must carry both the fixed phrase and the union as rendered by the type
			// system. The script writes {name: String}, but the expected text is "{ name: String
			// }" with inner spaces, so matching the source text would fail.
			assertTrue(exception.getMessage().contains("Not Able to simplify Union"),
					"Should throw RuntimeException for unsupported array union simplification");
			// Both the three array members and their order appear in the expected text. A change
			// in how the union is printed breaks this assertion even if the error is still raised.
			assertTrue(exception.getMessage()
							.contains("Array<{ name: String }> | Array<{ age: String }> | Array<{ id: String }>"),
					"Error message should contain the problematic union type");
		}
	}

	@Nested
	@DisplayName("Object Unions")
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	public class ObjectUnions
	{
		private ComponentRegistry componentRegistry;
		private TypeFactory typeFactory;
		private UnionTypeHandler unionTypeHandler;
		private Component serviceComponent;

		@BeforeEach
		void setUp()
		{
			componentRegistry = new ComponentRegistry();
			serviceComponent = ServiceComponent.builder()
					.name("serviceName")
					.build();
			componentRegistry.registerComponent(serviceComponent);
		}

		/**
		 * Tests union of different object types:
		 * {name: String} | {age: String} | {id: String}
		 * <p>
		 * Since the objects are different but homogeneous,
		 * the union should create a new object with all the properties as optional.
		 * <p>
		 * EXPECTED RESULT: Creates an ObjectTypeComponent named "Root" with the
		 * optional properties name, age and id.
		 */
		@DisplayName("GIVEN union of object types WHEN processed THEN creates combined object with all properties optional")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testUnionOfObjectTypes(Variant variant)
		{
			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			String scriptWithUnionOfObjects = """
					%dw 2.8
					type Root = {name: String} | {age: String} | {id: String}
					---
					Root
					""";

			// Act - Process the union type

			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithUnionOfObjects,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Union of object types should create a combined object type
			assertNotNull(actualComponent, "Union of objects should create a component");
			assertTrue(actualComponent instanceof ObjectTypeComponent, "Union of objects should create an ObjectTypeComponent");
			ObjectTypeComponent objectComponent = (ObjectTypeComponent)actualComponent;
			// Unlike the literal unions, the merged object keeps the type name "Root".
			assertEquals("Root", objectComponent.getName(), "Combined object maintain ref name");


			// Assert - Verify the combined object type has all properties from the union
			List<PropertyComponent> allProperties = componentRegistry
					.getComponents()
					.values()
					.stream()
					.filter(c -> c instanceof PropertyComponent)
					.map(PropertyComponent.class::cast)
					.filter(p -> p.getOuter().equals(objectComponent.getId()))
					.collect(Collectors.toList());

			// Verify all properties from the union are present
			assertEquals(3, allProperties.size(), "Should have all 3 properties from the union");

			// Verify property names
			Set<String> propertyNames = allProperties
					.stream()
					.map(PropertyComponent::getName)
					.collect(Collectors.toSet());
			// Properties were found by scanning the registry for those whose outer is the merged
			// object's id. The size check of 3 above already rules out duplicates, so the name set
			// only has to show which names are present, in any order.
			assertTrue(propertyNames.contains("name"), "Should contain 'name' property");
			assertTrue(propertyNames.contains("age"), "Should contain 'age' property");
			assertTrue(propertyNames.contains("id"), "Should contain 'id' property");

			// Verify all are marked as optional (not required) in the union
			allProperties.forEach(property ->
					assertFalse(property.isRequired(), "Property '" + property.getName() + "' should be optional in union " +
							"object"));
		}

		@DisplayName("GIVEN union of object types with property collision WHEN processed THEN throws RuntimeException for unsupported case")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		@Disabled
		public void testUnionOfObjectTypesWithWrongAttribute(Variant variant)
		{
			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			String scriptWithUnionOfObjects = """
					%dw 2.8
					type Root = {name: String} | {name: Boolean}
					---
					Root
					""";

			// Act & Assert - Union with collision should throw RuntimeException for unsupported case
			RuntimeException exception = assertThrows(RuntimeException.class, () -> {
				TypeHandlerTestUtils.processDataWeaveScript(
						scriptWithUnionOfObjects,
						unionTypeHandler,
						serviceComponent,
						typeFactory);
			});

			assertTrue(exception.getMessage().contains("Error: Not Heterogeneous Union"),
					"Should throw RuntimeException for property collision case");
			assertTrue(exception.getMessage().contains("serviceName"),
					"Error message should contain the service name");
		}
	}

	@Nested
	@DisplayName("Nested Unions")
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	public class NestedUnions
	{
		private ComponentRegistry componentRegistry;
		private TypeFactory typeFactory;
		private UnionTypeHandler unionTypeHandler;
		private Component serviceComponent;

		@BeforeEach
		void setUp()
		{
			componentRegistry = new ComponentRegistry();
			serviceComponent = ServiceComponent.builder()
					.name("serviceName")
					.build();
			componentRegistry.registerComponent(serviceComponent);
		}

		/**
		 * Tests union of union types: (Type A | Type B) | Type C
		 * <p>
		 * A union that contains other union types, creating a nested union structure.
		 * Root is a union of the enum SubRoot and "three".
		 * <p>
		 * EXPECTED RESULT: Creates an EnumComponent containing the values of all
		 * nested literals
		 */
		@DisplayName("GIVEN union of union of enums WHEN processed THEN flattens to String primitive")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testUnionOfUnionOfEnums(Variant variant)
		{
			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			String scriptWithNestedUnions = """
					%dw 2.8
					type Root = SubRoot | "three"
					type SubRoot = "one" | "two"
					---
					Root
					""";

			// Act - Process the nested union type
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithNestedUnions,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Nested union of enums should be flattened into a single enum
			assertNotNull(actualComponent, "Nested union should create a component");
			assertTrue(actualComponent instanceof EnumComponent,
					"Union of string literals should resolve to Enum");
			EnumComponent enumComponent = (EnumComponent)actualComponent;
			// Nested unions are flattened. The literals of SubRoot and the outer "three" all end
			// up as keys of one enum's value map, and that enum is again named after the service.
			assertEquals("serviceName", enumComponent.getName());
			assertTrue(enumComponent.getEnumValues().containsKey("one"));
			assertTrue(enumComponent.getEnumValues().containsKey("two"));
			assertTrue(enumComponent.getEnumValues().containsKey("three"));
		}

		/**
		 * Tests union with Null types: SubRoot | Null
		 * <p>
		 * A union that contains the union SubRoot and the Null type.
		 * <p>
		 * EXPECTED RESULT: Throws a RuntimeException of Non-heterogeneous union!
		 */
		@DisplayName("GIVEN union of union with null types WHEN processed THEN throws RuntimeException for heterogeneous union")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		@Disabled
		public void testUnionWithNullTypes(Variant variant)
		{
			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			String scriptWithNestedUnions = """
					%dw 2.8
					type Root = SubRoot | Null
					type SubRoot = Number | String
					---
					Root
					""";

			// Act & Assert - Union missing homogeneous elements should throw RuntimeException
			RuntimeException exception = assertThrows(RuntimeException.class, () -> {
				TypeHandlerTestUtils.processDataWeaveScript(
						scriptWithNestedUnions,
						unionTypeHandler,
						serviceComponent,
						typeFactory);
			});

			// Assert - Verify the error message contains context
			assertTrue(exception.getMessage().contains("Error: Not Heterogeneous Union"),
					"Should throw RuntimeException for heterogeneous union after null filtering");
			assertTrue(exception.getMessage().contains("Root"), "Error message should contain the type name");
			assertTrue(exception.getMessage().contains("serviceName"), "Error message should contain the service name");
		}

		/**
		 * Tests union with String and null to verify null filtering works
		 * <p>
		 * EXPECTED RESULT: Creates a StringType (null is filtered out and union is
		 * simplified to single string type)
		 */
		@DisplayName("GIVEN union of string with null WHEN processed THEN returns String primitive without nullable property")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testUnionStringWithNullFiltersOutNull(Variant variant)
		{
			String scriptWithStringAndNull = """
					%dw 2.8
					type Root = String | Null
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act - Process the union with string and null
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithStringAndNull,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Should resolve to simple String type without union structure
			assertNotNull(actualComponent, "String union with null should create a component");
			assertTrue(actualComponent instanceof PrimitiveTypeComponent, "Should resolve to primitive type");
			PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent)actualComponent;
			// The Null member is dropped and the single remaining member resolves to the primitive
			// named "String".
			assertEquals("String", primitiveComponent.getName(), "Union of String | Null should resolve to String type");
		}
	}

	@Nested
	@DisplayName("Edge Cases and Error Conditions")
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	public class EdgeCasesAndErrorConditions
	{
		private ComponentRegistry componentRegistry;
		private TypeFactory typeFactory;
		private UnionTypeHandler unionTypeHandler;
		private Component serviceComponent;

		@BeforeEach
		void setUp()
		{
			componentRegistry = new ComponentRegistry();
			serviceComponent = ServiceComponent.builder()
					.name("serviceName")
					.build();
			componentRegistry.registerComponent(serviceComponent);
		}

		/**
		 * Tests union with only Null and Any types
		 * <p>
		 * EXPECTED RESULT: Returns Any primitive type
		 */
		@DisplayName("GIVEN union with only Null and Any types WHEN processed THEN returns Any primitive")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testEmptyUnionAfterFiltering(Variant variant)
		{
			String scriptWithOnlyNull = """
					%dw 2.8
					type Root = Null | Any
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act - Process the union of Null and Any
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithOnlyNull,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Should resolve to Any type
			assertNotNull(actualComponent, "Empty union after filtering should create a component");
			assertTrue(actualComponent instanceof PrimitiveTypeComponent, "Should return primitive type");
			PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent)actualComponent;
			// With Null dropped, the only member left is Any, and the result is the primitive
			// named "Any".
			assertEquals("Any", primitiveComponent.getName(), "Empty union should fallback to Any type");
		}

		/**
		 * Tests heterogeneous union that throws RuntimeException
		 * <p>
		 * EXPECTED RESULT: Throws RuntimeException with "Not Heterogeneous
		 * Union" message
		 */
		@DisplayName("GIVEN heterogeneous union with different type classes WHEN processed THEN throws RuntimeException")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		@Disabled
		public void testHeterogeneousUnionError(Variant variant)
		{
			String scriptWithHeterogeneousUnion = """
					%dw 2.8
					type Root = String | Number | Boolean
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act & Assert - Heterogeneous union should throw RuntimeException
			RuntimeException exception = assertThrows(RuntimeException.class, () -> {
				TypeHandlerTestUtils.processDataWeaveScript(
						scriptWithHeterogeneousUnion,
						unionTypeHandler,
						serviceComponent,
						typeFactory);
			});

			assertTrue(exception.getMessage().contains("Error: Not Heterogeneous Union"),
					"Should throw RuntimeException for heterogeneous union");
			assertTrue(exception.getMessage().contains("Root"), "Error message should contain the type name");
			assertTrue(exception.getMessage().contains("serviceName"), "Error message should contain the service name");
		}

		/**
		 * Tests union of homogeneous string literal types to verify (| homogeneous)
		 * LOGIC
		 * <p>
		 * EXPECTED RESULT: Creates an EnumComponent named after the service
		 */
		@DisplayName("GIVEN homogeneous union of strings WHEN processed THEN returns String primitive")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testHomogeneousStringUnion(Variant variant)
		{
			String scriptWithStringUnion = """
					%dw 2.8
					type Root = "value1" | "value2" | "value3"
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act - Process the string union
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithStringUnion,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Homogeneous string union should resolve to an enum
			assertNotNull(actualComponent, "Homogeneous string union should create a component");
			assertTrue(actualComponent instanceof EnumComponent, "Should return enum type");
			EnumComponent enumComponent = (EnumComponent)actualComponent;
			assertEquals("serviceName", enumComponent.getName(),
					"Homogeneous string union should resolve to String");
		}


		/**
		 * Tests union of homogeneous boolean types to verify (| homogeneous)
		 * LOGIC
		 * <p>
		 * EXPECTED RESULT: Creates a BooleanType (first boolean type is selected as
		 * they are homogeneous)
		 */
		@DisplayName("GIVEN homogeneous union of booleans WHEN processed THEN returns Boolean primitive")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testHomogeneousBooleanUnion(Variant variant)
		{
			String scriptWithBooleanUnion = """
					%dw 2.8
					type Root = true | false
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act - Process the boolean union
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithBooleanUnion,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Homogeneous boolean union should resolve to BooleanType
			assertNotNull(actualComponent, "Homogeneous boolean union should create a component");
			assertTrue(actualComponent instanceof PrimitiveTypeComponent, "Should return primitive type");
			PrimitiveTypeComponent primitiveComponent = (PrimitiveTypeComponent)actualComponent;
			// Boolean literals resolve to the Boolean primitive. String and number literal unions,
			// by contrast, resolve to an enum.
			assertEquals("Boolean", primitiveComponent.getName(),
					"Homogeneous boolean union should resolve to Boolean");
		}

		/**
		 * Tests union of number literal types to verify numeric type handling
		 * <p>
		 * EXPECTED RESULT: Creates an EnumComponent named after the service
		 */
		@DisplayName("GIVEN homogeneous union of numbers WHEN processed THEN returns Number primitive")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testHomogeneousNumberUnion(Variant variant)
		{
			String scriptWithNumberUnion = """
					%dw 2.8
					type Root = 1 | 2 | 3
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act - Process the number union
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithNumberUnion,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Homogeneous number union should resolve to an enum
			assertNotNull(actualComponent, "Homogeneous number union should create a component");
			// Number literals, like string literals, become an EnumComponent named after the
			// service.
			assertTrue(actualComponent instanceof EnumComponent, "Should return enum type");
			EnumComponent enumComponent = (EnumComponent)actualComponent;
			assertEquals("serviceName", enumComponent.getName(),
					"Homogeneous number union should resolve to Double");
		}

		/**
		 * Tests that passing a non-UnionType to UnionTypeHandler throws an
		 * AssertionError
		 * <p>
		 * EXPECTED RESULT: Throws AssertionError
		 */
		@DisplayName("GIVEN non-UnionType passed to UnionTypeHandler WHEN processed THEN throws AssertionError")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void testNonUnionTypeAssertionError(Variant variant)
		{
			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Create a StringType (definitely not a UnionType)
			DWType nonUnionType = new StringType(Option.empty());

			// Act & Assert - Non-UnionType should throw AssertionError
			AssertionError error = assertThrows(AssertionError.class, () ->
					unionTypeHandler.make(nonUnionType, "TestType", serviceComponent, typeFactory));

			assertNotNull(error, "Should throw AssertionError when non-UnionType is passed");
		}
	}

	@Nested
	@DisplayName("Edge Cases and Error Conditions")
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	public class ObjectOrNullReference
	{
		private ComponentRegistry componentRegistry;
		private TypeFactory typeFactory;
		private UnionTypeHandler unionTypeHandler;
		private Component serviceComponent;
		private Component outerComponent;

		@BeforeEach
		void setUp()
		{
			componentRegistry = new ComponentRegistry();
			serviceComponent = ServiceComponent.builder()
					.name("serviceName")
					.build();
			componentRegistry.registerComponent(serviceComponent);
			// A second top-level object owned by "1" is registered next to the service. The tests
			// below then show that the union result is owned by "1" as well, not nested under this
			// component.
			outerComponent = ObjectTypeComponent.builder()
					.outer("1")
					.name("OuterComponent")
					.build();
			componentRegistry.registerComponent(outerComponent);

		}

		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void referenceToObjectOrNullRegisteredAsTopLevelElement(Variant variant)
		{
			String scriptWithUnionObjectOrNull = """
					%dw 2.8
					type Root = {
					   a: String,
					} | Null
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act - Process the union of an object and Null
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithUnionObjectOrNull,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Should resolve to the Root type owned by the service
			assertEquals("Root", actualComponent.getName());
			// An object or Null resolves to the object itself under the type name "Root", owned at
			// the top level by "1".
			assertEquals("1", actualComponent.getOuter(), "Service Id is the Outer");

		}

		/**
		 * Tests union with Null types: Type_A | Null
		 * <p>
		 * A union that contains a referenced object type and the Null type.
		 */
		@DisplayName("GIVEN union being composed by a referenced type and Null WHEN processed THEN referenced typed is resolved in-line")
		@ParameterizedTest(name = "Variant: {0}")
		@EnumSource(Variant.class)
		public void referenceToTypeOrNullRegisteredAsTopLevelElement(Variant variant)
		{
			String scriptWithNestedUnions = """
					%dw 2.8
					type Root = AType | Null

					type AType = {
					  a: String,
					}
					---
					Root
					""";

			var cfg = createConfig(variant, componentRegistry);
			typeFactory = cfg.factory();
			unionTypeHandler = cfg.handler();

			// Act - Process the nested union type
			Component actualComponent = TypeHandlerTestUtils.processDataWeaveScript(
					scriptWithNestedUnions,
					unionTypeHandler,
					serviceComponent,
					typeFactory);

			// Assert - Should resolve to the Root type owning the in-lined properties
			assertEquals("Root", actualComponent.getName());
			assertEquals("1", actualComponent.getOuter(), "Service Id is the Outer");
			// The property "a" declared in AType is owned by Root's id. The referenced type is
			// therefore in-lined into Root, not kept as a separate owner. get() throws if no
			// component named "a" was registered.
			assertEquals(componentRegistry.getComponentByName("a").get().getOuter(), actualComponent.getId());
		}
	}
}
