/*
 * Exercises ModelAPIToSerializedTransformer.transformResolvedProviders, which turns a map from
 * ObjectFieldSelector to domain ProviderReferences into a map from SerializedObjectFieldSelector
 * to SerializedProviderReferences. Each test builds the domain input by hand (selector, then a
 * ProviderReference with its arguments, then the ProviderReferences pair), calls the transformer
 * once and inspects the output. Output entries are found by comparing the serialized selector's
 * path array, so the tests depend neither on key equality nor on HashMap order. The cases are an
 * empty map, a value provider with no arguments, a provider with one argument, two selectors, and
 * an input expression kind the transformer must reject.
 */
package com.garletia.connectivity.mule.internal.utils;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.provider.ContextReferenceVariable;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.TypeReferenceExpression;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedContextReferenceVariable;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedObjectFieldSelector;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedProviderArgument;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedProviderReference;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedProviderReferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Unit tests for {@link ModelAPIToSerializedTransformer}.
 *
 * <p>
 * Validates transformation from the domain ProviderReferences model to its
 * serialized representation.
 *
 * <p>
 * Test coverage includes:
 * <ul>
 *   <li>Provider references transformation</li>
 *   <li>Nested argument transformations</li>
 *   <li>Error scenarios</li>
 *   <li>Empty collections handling</li>
 * </ul>
 *
 * @see ModelAPIToSerializedTransformer
 * @see ExecutableComponentModel.ProviderReferences
 * @see SerializedProviderReferences
 */
class ModelAPIToSerializedTransformerTest {

    // ==================== Empty Cases ====================

    @Test
    @DisplayName("Should transform empty input resolved providers to empty map")
    void shouldTransformEmptyInputResolvedProvidersToEmptyMap() {
        // An empty input must come back as a map that is not null and has no entries, rather than
        // as null.
        Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> input = new HashMap<>();

        Map<SerializedObjectFieldSelector, SerializedProviderReferences> result =
                ModelAPIToSerializedTransformer.transformResolvedProviders(input);

        assertThat(result, is(notNullValue()));
        assertThat(result.size(), is(equalTo(0)));
    }

    // ==================== Value Provider Only ====================

    @Test
    @DisplayName("Should transform provider references with value provider only")
    void shouldTransformProviderReferencesWithValueProviderOnly() {
        // The leading slash is dropped in the serialized form: "/recordId" is matched below as the
        // one-element path ["recordId"].
        ObjectFieldSelector fieldSelector = ObjectFieldSelector.create("/recordId");
        ProviderReference valueProviderRef = new ProviderReference("testProvider", Collections.emptyList());
        // Passing null as the metadata provider checks that a missing half stays null instead of
        // causing a failure or becoming an empty reference.
        ExecutableComponentModel.ProviderReferences providerRefs =
                new ExecutableComponentModel.ProviderReferences(valueProviderRef, null);

        Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> input = new HashMap<>();
        input.put(fieldSelector, providerRefs);

        Map<SerializedObjectFieldSelector, SerializedProviderReferences> result =
                ModelAPIToSerializedTransformer.transformResolvedProviders(input);

        assertThat(result, is(notNullValue()));
        assertThat(result.size(), is(equalTo(1)));

        // Finds the entry by comparing path arrays with Arrays.equals, so the lookup relies only
        // on the path contents and not on how the serialized key implements equals and hashCode;
        // orElseThrow fails the test if no key has that path.
        SerializedProviderReferences serializedRefs = result.entrySet()
                .stream()
                .filter(entry -> Arrays.equals(entry.getKey().getPath(), new String[] {"recordId"}))
                .findFirst()
                .orElseThrow()
                .getValue();

        assertThat(serializedRefs, is(notNullValue()));
        SerializedProviderReference serializedValueProvider = serializedRefs.getValueProviderReference();
        assertThat(serializedValueProvider, is(notNullValue()));
        assertThat(serializedValueProvider.getName(), is(equalTo("testProvider")));
        // An empty argument list must stay an empty list, not become null.
        assertThat(serializedValueProvider.getArguments(), hasSize(0));
        // The null metadata provider given as input must come through as null.
        assertThat(serializedRefs.getMetadataProviderReference(), is(nullValue()));
    }

    // ==================== Provider with Arguments ====================

    @Test
    @DisplayName("Should transform provider references with arguments")
    void shouldTransformProviderReferencesWithArguments() {
        ObjectFieldSelector fieldSelector = ObjectFieldSelector.create("/recordId");
        // Written without a leading slash, this parameter selector is expected below to serialize
        // as relative, with path ["state"].
        ObjectFieldSelector paramSelector = ObjectFieldSelector.create("state");
        // The argument's input side is a context variable, the TypeReferenceExpression kind this
        // suite shows converting successfully.
        ContextReferenceVariable inputSelector = new ContextReferenceVariable("inputVar");
        ProviderArgument argument = new ProviderArgument(paramSelector, inputSelector);

        ProviderReference valueProviderRef =
                new ProviderReference("testProvider", Arrays.asList(argument));
        ExecutableComponentModel.ProviderReferences providerRefs =
                new ExecutableComponentModel.ProviderReferences(valueProviderRef, null);

        Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> input = new HashMap<>();
        input.put(fieldSelector, providerRefs);

        Map<SerializedObjectFieldSelector, SerializedProviderReferences> result =
                ModelAPIToSerializedTransformer.transformResolvedProviders(input);

        assertThat(result, is(notNullValue()));
        assertThat(result.size(), is(equalTo(1)));

        SerializedProviderReferences serializedRefs = result.entrySet()
                .stream()
                .filter(entry -> Arrays.equals(entry.getKey().getPath(), new String[] {"recordId"}))
                .findFirst()
                .orElseThrow()
                .getValue();

        assertThat(serializedRefs, is(notNullValue()));
        SerializedProviderReference serializedValueProvider = serializedRefs.getValueProviderReference();
        assertThat(serializedValueProvider, is(notNullValue()));
        assertThat(serializedValueProvider.getName(), is(equalTo("testProvider")));
        assertThat(serializedValueProvider.getArguments(), hasSize(1));

        // Index 0 is the single argument built above; the input list holds only that one.
        SerializedProviderArgument serializedArgument = serializedValueProvider.getArguments().get(0);
        assertThat(serializedArgument.getParameterSelector(), is(notNullValue()));
        assertThat(serializedArgument.getParameterSelector().isRelative(), is(true));
        assertThat(serializedArgument.getParameterSelector().getPath(), is(equalTo(new String[] {"state"})));
        assertThat(serializedArgument.getInputSelector(), is(notNullValue()));
        assertThat(serializedArgument.getInputSelector(), is(instanceOf(SerializedContextReferenceVariable.class)));
        // The cast follows the instanceOf assertion above, so it is reached only when the input
        // selector has already been shown to be a SerializedContextReferenceVariable.
        SerializedContextReferenceVariable serializedInputSelector =
                (SerializedContextReferenceVariable) (Object) serializedArgument.getInputSelector();
        assertThat(serializedInputSelector.getName(), is(equalTo("inputVar")));
    }

    // ==================== Multiple Field Selectors ====================

    @Test
    @DisplayName("Should transform multiple field selectors with different providers")
    void shouldTransformMultipleFieldSelectorsWithDifferentProviders() {
        ObjectFieldSelector fieldSelector1 = ObjectFieldSelector.create("/recordId");
        ObjectFieldSelector fieldSelector2 = ObjectFieldSelector.create("/name");

        ProviderReference valueProviderRef1 = new ProviderReference("provider1", Collections.emptyList());
        ProviderReference valueProviderRef2 = new ProviderReference("provider2", Collections.emptyList());

        ExecutableComponentModel.ProviderReferences providerRefs1 =
                new ExecutableComponentModel.ProviderReferences(valueProviderRef1, null);
        ExecutableComponentModel.ProviderReferences providerRefs2 =
                new ExecutableComponentModel.ProviderReferences(valueProviderRef2, null);

        // Two keys in one HashMap have no fixed iteration order, so each result is looked up by
        // path below instead of by position.
        Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> input = new HashMap<>();
        input.put(fieldSelector1, providerRefs1);
        input.put(fieldSelector2, providerRefs2);

        Map<SerializedObjectFieldSelector, SerializedProviderReferences> result =
                ModelAPIToSerializedTransformer.transformResolvedProviders(input);

        assertThat(result, is(notNullValue()));
        assertThat(result.size(), is(equalTo(2)));

        SerializedProviderReferences serializedRefs1 = result.entrySet()
                .stream()
                .filter(entry -> Arrays.equals(entry.getKey().getPath(), new String[] {"recordId"}))
                .findFirst()
                .orElseThrow()
                .getValue();

        SerializedProviderReferences serializedRefs2 = result.entrySet()
                .stream()
                .filter(entry -> Arrays.equals(entry.getKey().getPath(), new String[] {"name"}))
                .findFirst()
                .orElseThrow()
                .getValue();

        assertThat(serializedRefs1, is(notNullValue()));
        assertThat(serializedRefs2, is(notNullValue()));
        // Each provider name must stay paired with its own selector; a swap between the two
        // entries would fail these checks.
        assertThat(serializedRefs1.getValueProviderReference().getName(), is(equalTo("provider1")));
        assertThat(serializedRefs2.getValueProviderReference().getName(), is(equalTo("provider2")));
    }

    // ==================== Error Scenarios ====================

    @Test
    @DisplayName("Should throw exception for unsupported type reference expression")
    void shouldThrowExceptionForUnsupportedTypeReferenceExpression() {
        // An anonymous TypeReferenceExpression is none of the concrete expression kinds the
        // transformer handles, so converting the argument that holds it must fail; toString only
        // gives it a readable name in failure output.
        TypeReferenceExpression unsupportedTypeRef = new TypeReferenceExpression() {
            @Override
            public String toString() {
                return "UnsupportedTypeRef";
            }
        };

        ObjectFieldSelector fieldSelector = ObjectFieldSelector.create("/recordId");
        // The same selector serves as both map key and parameter selector; only the unsupported
        // input expression matters for this case.
        ProviderArgument argument = new ProviderArgument(fieldSelector, unsupportedTypeRef);
        ProviderReference valueProviderRef =
                new ProviderReference("testProvider", Arrays.asList(argument));
        ExecutableComponentModel.ProviderReferences providerRefs =
                new ExecutableComponentModel.ProviderReferences(valueProviderRef, null);

        Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> input = new HashMap<>();
        input.put(fieldSelector, providerRefs);

        // The exception is expected from the whole-map call, so a failure deep in a nested
        // argument must reach the caller rather than be swallowed or turned into a null entry.
        assertThrows(IllegalArgumentException.class, () -> {
            ModelAPIToSerializedTransformer.transformResolvedProviders(input);
        });
    }
}
