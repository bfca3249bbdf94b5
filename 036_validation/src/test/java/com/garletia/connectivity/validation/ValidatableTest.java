/*
 * Builds Validatable objects through Validatable.Builder and reads them back. Each test chains
 * withType, withName, withContext, withParent or withLocation on a fresh builder, then calls
 * build. Types and contexts are checked as sets, so repeated withType or withContext calls add
 * values rather than replace them. Parent links form a chain that stringPath walks. getLocation is
 * checked for each of its sources: the element itself, an explicit location, and neither. The
 * DataWeave tooling types are created as Mockito mocks.
 */
package com.garletia.connectivity.validation;

import java.util.Set;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;

class ValidatableTest {

    @Test
    void testBuilderCreation() {
        String element = "test";
        Validatable<String> validatable = new Validatable.Builder<>(element)
                .withType(ValidatableType.INPUT)
                .withName("testName")
                .build();

        MatcherAssert.assertThat(validatable.getElement(), Matchers.is(element));
        MatcherAssert.assertThat(validatable.hasType(ValidatableType.INPUT), Matchers.is(true));
        // getName returns an Optional, and orElse("") turns a missing name into a plain mismatch
        // rather than an exception.
        MatcherAssert.assertThat(validatable.getName().orElse(""), Matchers.is("testName"));
    }

    @Test
    void testWithContext() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .withContext(ValidatableType.OPERATION)
                .build();

        // The context set is separate from the type set, so OPERATION here does not make the
        // instance an OPERATION type.
        MatcherAssert.assertThat(validatable.hasContext(ValidatableType.OPERATION), Matchers.is(true));
    }

    @Test
    void testWithParent() {
        Validatable<String> parent = new Validatable.Builder<>("parent")
                .withType(ValidatableType.OPERATION)
                .withName("operationName")
                .build();

        Validatable<String> child = new Validatable.Builder<>("child")
                .withType(ValidatableType.INPUT)
                .withParent(parent)
                .build();

        MatcherAssert.assertThat(child.getParent(), Matchers.is(parent));
        // The parent is an OPERATION named operationName, yet the expected path is just input, so
        // neither the operation level nor any name appears in it.
        MatcherAssert.assertThat(child.stringPath(), Matchers.is("input"));
    }

    @Test
    void testPathDescription() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .withName("testName")
                .build();

        // The description is expected to carry the given name and the type in its enum constant
        // form, upper case.
        MatcherAssert.assertThat(validatable.toString(),
            Matchers.allOf(
                Matchers.containsString("testName"),
                Matchers.containsString("INPUT")
            ));
    }

    @Test
    void testHasAnyType() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .withType(ValidatableType.OUTPUT)
                .build();

        // hasAnyType is true when at least one argument is among the types; OPERATION was never
        // added, so the second call must be false.
        MatcherAssert.assertThat(validatable.hasAnyType(ValidatableType.INPUT, ValidatableType.OUTPUT), Matchers.is(true));
        MatcherAssert.assertThat(validatable.hasAnyType(ValidatableType.OPERATION), Matchers.is(false));
    }

    @Test
    void testGetTypes() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .withType(ValidatableType.OUTPUT)
                .build();

        Set<ValidatableType> types = validatable.getTypes();
        // A size of 2 shows that the second withType call kept INPUT instead of overwriting it.
        MatcherAssert.assertThat(types, Matchers.hasSize(2));
        MatcherAssert.assertThat(types, Matchers.containsInAnyOrder(ValidatableType.INPUT, ValidatableType.OUTPUT));
    }

    @Test
    void testGetContext() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .withContext(ValidatableType.OPERATION)
                .withContext(ValidatableType.CONNECTOR)
                .build();

        Set<ValidatableType> context = validatable.getContext();
        // Both contexts survive, and INPUT, given only as a type, must not appear among them.
        MatcherAssert.assertThat(context, Matchers.hasSize(2));
        MatcherAssert.assertThat(context, Matchers.containsInAnyOrder(ValidatableType.OPERATION, ValidatableType.CONNECTOR));
    }

    @Test
    void testGetNameReturnEmptyOptionalWhenNameIsNull() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .build();

        // Without a withName call the name is reported as an empty Optional, not as null.
        Assertions.assertTrue(validatable.getName().isEmpty());
    }

    @Test
    void testGetLocationWithDWType() {
        DWType dwType = Mockito.mock(DWType.class);
        Location location = Mockito.mock(Location.class);
        // The location is stubbed on the element, so the Validatable can only obtain it by asking
        // the DWType.
        Mockito.when(dwType.getLocation()).thenReturn(location);

        Validatable<DWType> validatable = new Validatable.Builder<>(dwType)
                .withType(ValidatableType.INPUT)
                .build();

        // sameInstance requires the very object returned by the element, not an equal copy or
        // wrapper.
        MatcherAssert.assertThat(validatable.getLocation(), Matchers.sameInstance(location));
    }

    @Test
    void testGetLocationWithExplicitLocation() {
        Location location = Mockito.mock(Location.class);

        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .withLocation(location)
                .build();

        // A String element has no location of its own, so the one given to withLocation must be
        // returned unchanged.
        MatcherAssert.assertThat(validatable.getLocation(), Matchers.sameInstance(location));
    }

    @Test
    void testGetLocationThrowsException() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .build();

        // With neither a DWType element nor an explicit location, getLocation throws
        // IllegalStateException. Callers must therefore supply a location for other element kinds.
        Assertions.assertThrows(IllegalStateException.class, validatable::getLocation);
    }

    @Test
    void testStringPathWithMultipleLevels() {
        Validatable<String> grandparent = new Validatable.Builder<>("grandparent")
                .withType(ValidatableType.OPERATION)
                .withName("grandparentName")
                .build();

        Validatable<String> parent = new Validatable.Builder<>("parent")
                .withType(ValidatableType.INPUT)
                .withName("parentName")
                .withParent(grandparent)
                .build();

        Validatable<String> child = new Validatable.Builder<>("child")
                .withType(ValidatableType.OUTPUT)
                .withName("childName")
                .withParent(parent)
                .build();

        // Trace: the OPERATION grandparent adds nothing, the INPUT parent gives input, and the
        // OUTPUT child appends .output. Segments run from root to leaf, joined by dots, with all
        // three names left out.
        MatcherAssert.assertThat(child.stringPath(), Matchers.is("input.output"));
    }

    @Test
    void testPathDescriptionWithNoName() {
        Validatable<String> validatable = new Validatable.Builder<>("test")
                .withType(ValidatableType.INPUT)
                .build();

        // Even with no name, the description is still expected to contain String and the type
        // INPUT.
        MatcherAssert.assertThat(validatable.toString(),
            Matchers.allOf(
                Matchers.containsString("String"),
                Matchers.containsString("INPUT")
            ));
    }
}
