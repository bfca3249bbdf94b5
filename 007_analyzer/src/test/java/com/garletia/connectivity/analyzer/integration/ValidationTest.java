/*
 * Tests DataWeave validations end to end and checks two helpers directly. Each change-analysis
 * test builds a list of Validation objects, wraps it in a TestConfig and passes it, with a
 * resource directory, to executeChangeAnalysisTest from the base class. The stub analyzer classes
 * below register no checks and discover no elements, so the validations decide whether a run
 * passes. The expected failure text, "DW assertion failed: …", is the message
 * ValidationRunner.assertMatcherResult builds. The last three tests call
 * ValidationRunner.discoverModuleNames and Validation.buildScriptHeader directly.
 */
package com.garletia.connectivity.analyzer.integration;

import com.garletia.connectivity.analyzer.api.AbstractApiAnalyzer;
import com.garletia.connectivity.analyzer.api.AbstractArchiveAnalyzer;
import com.garletia.connectivity.analyzer.api.check.Check;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.ApiAnalyzer;
import org.revapi.Archive;
import org.revapi.ArchiveAnalyzer;
import org.revapi.Difference;

/**
 * Functional tests for DW validations
 */
class ValidationTest extends AbstractModelChangeAnalysisTest {

    /**
     * Element types used by the test analyzer
     */
    public enum TestElementType implements ElementType<TestElementType, TestElementCheck> {
        TYPE1,
        TYPE2;

        /**
         * Does nothing with either element, so no difference can come from an element type during
         * these tests.
         */
        @Override
        public void applyCheck(TestElementCheck check, @Nullable Element<TestElementType> oldElement, @Nullable Element<TestElementType> newElement) {}
    }

    /**
     * A check that contributes nothing: getInterest returns null, visitEnd returns an empty list,
     * and initialize ignores its context.
     */
    public static class TestElementCheck implements Check<TestElementType> {

        @Override
        public EnumSet<TestElementType> getInterest() {
            return null;
        }

        /**
         * List.of() is an immutable empty list, so this check never reports a difference.
         */
        public List<Difference> visitEnd() {
            return List.of();
        }

        public String getExtensionId() {
            return "";
        }

        public Reader getJSONSchema() {
            return null;
        }

        @Override
        public void initialize(AnalysisContext analysisContext) {
        }
    }

    /**
     * Built the same way as TestElementApiAnalyzer, with an empty check list and
     * TestElementArchiveAnalyzer for every API.
     */
    public static class ElementTypeApiAnalyzer extends AbstractApiAnalyzer<TestElementType, TestElementCheck> {

        public ElementTypeApiAnalyzer() {
            // The empty LinkedList is the check list handed to the base class, so this analyzer
            // has no checks.
            super(TestElementType.class, TestElementCheck.class, new LinkedList<>());
        }

        @Override
        public ArchiveAnalyzer<Element<TestElementType>> getArchiveAnalyzer(API api) {
            return new TestElementArchiveAnalyzer(this, api);
        }

        @Override
        public String getExtensionId() {
            return "";
        }

        public Reader getJSONSchema() {
            return null;
        }
    }

    /**
     * Archive analyzer whose root discovery yields nothing, so both API versions are analyzed as
     * empty.
     */
    public static class TestElementArchiveAnalyzer extends AbstractArchiveAnalyzer<TestElementType> {

        protected TestElementArchiveAnalyzer(ApiAnalyzer<Element<TestElementType>> apiAnalyzer, API api) {
            super(apiAnalyzer, api);
        }

        /**
         * Ignores the sources and the context and always returns an empty stream.
         */
        protected Stream<Element<TestElementType>> discoverRootsFromSources(IdentityHashMap<URL, Archive> sources, @Nullable Object context) {
            return Stream.empty();
        }
    }

    public static class TestElementApiAnalyzer extends AbstractApiAnalyzer<TestElementType, TestElementCheck> {

        public TestElementApiAnalyzer() {
            super(TestElementType.class, TestElementCheck.class, new LinkedList<>());
        }

        @Override
        public ArchiveAnalyzer<Element<TestElementType>> getArchiveAnalyzer(API api) {
            return new TestElementArchiveAnalyzer(this, api);
        }

        @Override
        public String getExtensionId() {
            return "";
        }

        public Reader getJSONSchema() {
            return null;
        }
    }

    /**
     * The analyzer the tests use; it combines the dw-analyzer JSON settings with
     * TestElementApiAnalyzer.
     */
    public static class TestElementAnalyzer extends TestAnalyzer {

        @Override
        protected String getDefaultJsonConfiguration() {
            return "" +
                    "{\n" +
                    "    \"dw-analyzer\": {\n" +
                    "      \"resolveIntersections\": true,\n" +
                    "      \"resolveReferences\": false\n" +
                    "    }\n" +
                    "}\n";
        }

        @Override
        protected Class<TestElementApiAnalyzer> getApiAnalyzerClass() {
            // This analyzer class, not ElementTypeApiAnalyzer, is the one given to the base test
            // harness.
            return TestElementApiAnalyzer.class;
        }
    }

    ValidationTest() {
        // Every test in the class runs its change analysis through this TestElementAnalyzer.
        super(new TestElementAnalyzer());
    }

    @Test
    void backwardCompatibleValidationMatches() throws Exception {
        List<Validation> validations = new LinkedList<>();
        // The validated value must be "hello". The DoesNotMatch tests below confirm it through the
        // failure text "Expected \"bye\" but was \"hello\"".
        validations.add(new BackwardCompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"hello\")")));

        // Apart from the validations, every TestConfig argument is empty, false or null, so only
        // the validations can fail the run.
        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        executeChangeAnalysisTest("/integration/dwValidation/expectedValue", testConfig);
    }

    @Test
    void backwardCompatibleValidationDoesNotMatch() {
        List<Validation> validations = new LinkedList<>();
        validations.add(new BackwardCompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"bye\")")));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        // The AssertionError escapes executeChangeAnalysisTest. Its message starts with the
        // matcher description and then appends the script.
        AssertionError assertionError = Assertions.assertThrows(AssertionError.class, () ->
                executeChangeAnalysisTest("/integration/dwValidation/expectedValue", testConfig));
        MatcherAssert.assertThat(assertionError.getMessage(), Matchers.containsString("DW assertion failed: Expected \"bye\" but was \"hello\""));
    }

    @Test
    void backwardIncompatibleValidationMatches() throws Exception {
        List<Validation> validations = new LinkedList<>();
        // Takes two assertions instead of one; ValidationRunner runs getV1Assertion against the v1
        // jar and getV2Assertion against the v2 jar.
        validations.add(new BackwardIncompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"hello\")"),
                new DwAssertion("expectedValue must equalTo(\"hello\")")));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        executeChangeAnalysisTest("/integration/dwValidation/expectedValue", testConfig);
    }

    @Test
    void backwardIncompatibleValidationDoesNotMatchV1() {
        List<Validation> validations = new LinkedList<>();
        // Only the first assertion is wrong here, and the next test swaps which one is wrong. Both
        // expect the same message, because each jar's value is "hello".
        validations.add(new BackwardIncompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"bye\")"),
                new DwAssertion("expectedValue must equalTo(\"hello\")")));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        AssertionError assertionError = Assertions.assertThrows(AssertionError.class, () ->
                executeChangeAnalysisTest("/integration/dwValidation/expectedValue", testConfig));
        MatcherAssert.assertThat(assertionError.getMessage(), Matchers.containsString("DW assertion failed: Expected \"bye\" but was \"hello\""));
    }

    @Test
    void backwardIncompatibleValidationDoesNotMatchV2() {
        List<Validation> validations = new LinkedList<>();
        validations.add(new BackwardIncompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"hello\")"),
                new DwAssertion("expectedValue must equalTo(\"bye\")")));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        AssertionError assertionError = Assertions.assertThrows(AssertionError.class, () ->
                executeChangeAnalysisTest("/integration/dwValidation/expectedValue", testConfig));
        MatcherAssert.assertThat(assertionError.getMessage(), Matchers.containsString("DW assertion failed: Expected \"bye\" but was \"hello\""));
    }

    @Test
    void failsToMatchExpectedFailure() {
        List<Validation> validations = new LinkedList<>();
        // The true flag marks the second assertion as an expected failure. Its script must throw,
        // and the assertion then runs against a script that binds expectedValue to the escaped
        // exception message.
        validations.add(new BackwardIncompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"hello\")"),
                new DwAssertion("expectedValue must contain(\"Hello\")", true)));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        AssertionError assertionError = Assertions.assertThrows(AssertionError.class, () ->
                executeChangeAnalysisTest("/integration/dwValidation/expectedFailure", testConfig));
        // The error message does not contain "Hello", so the matcher fails. "Unexpected end of
        // input" still shows up in the AssertionError, because the message appends the assertion
        // script and that script embeds the exception text as expectedValue.
        MatcherAssert.assertThat(assertionError.getMessage(), Matchers.containsString("Unexpected end of input"));
    }

    @Test
    void matchesExpectedFailure() throws Exception {
        List<Validation> validations = new LinkedList<>();
        // Passes because the embedded exception message contains "Unexpected end of input". The
        // first assertion still runs normally and must match "hello".
        validations.add(new BackwardIncompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"hello\")"),
                new DwAssertion("expectedValue must contain(\"Unexpected end of input\")", true)));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        executeChangeAnalysisTest("/integration/dwValidation/expectedFailure", testConfig);
    }

    @Test
    void nestedModuleValidation() throws Exception {
        List<Validation> validations = new LinkedList<>();
        // Same validation as the first test, but the resource jar keeps its module in a nested
        // directory. The import in the generated header has to use the full "api::utils::MyModule"
        // name.
        validations.add(new BackwardCompatibleValidation("x", "var x = myVar",
                new DwAssertion("expectedValue must equalTo(\"hello\")")));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        executeChangeAnalysisTest("/integration/dwValidation/nestedModules", testConfig);
    }

    @Test
    void multipleModulesValidation() throws Exception {
        List<Validation> validations = new LinkedList<>();
        // The second argument is null here. The expression joins firstVar and secondVar with a
        // space, so it only gives "hello world" if the header imports both modules of the jar.
        validations.add(new BackwardCompatibleValidation("firstVar ++ \" \" ++ secondVar",
                null,
                new DwAssertion("expectedValue must equalTo(\"hello world\")")));

        TestConfig testConfig = new TestConfig(Collections.emptyList(), Collections.emptyMap(), false, null, validations);
        executeChangeAnalysisTest("/integration/dwValidation/multipleModules", testConfig);
    }

    @Test
    void discoverModuleNamesFromJar() throws Exception {
        // discoverModuleNames opens a JarFile from a path, so the jar bytes built from the
        // resource directory are written to a temp file first.
        byte[] jarContent = Utils.getJarFromDirectory(getClass(), "/integration/dwValidation/nestedModules/v1");
        Path tempDir = Files.createTempDirectory("test-jar");
        Path jarPath = tempDir.resolve("test.jar");
        Files.write(jarPath, jarContent);

        List<String> moduleNames = ValidationRunner.discoverModuleNames(jarPath);
        // A nested entry api/utils/MyModule.dwl loses its ".dwl" suffix and has "/" replaced by
        // "::", which gives "api::utils::MyModule".
        Assertions.assertEquals(List.of("api::utils::MyModule"), moduleNames);
    }

    @Test
    void discoverMultipleModuleNamesFromJar() throws Exception {
        byte[] jarContent = Utils.getJarFromDirectory(getClass(), "/integration/dwValidation/multipleModules/v1");
        Path tempDir = Files.createTempDirectory("test-jar");
        Path jarPath = tempDir.resolve("test.jar");
        Files.write(jarPath, jarContent);

        List<String> moduleNames = ValidationRunner.discoverModuleNames(jarPath);
        // The names come back sorted, so "api::First" precedes "api::Second" whatever the entry
        // order in the jar.
        Assertions.assertEquals(List.of("api::First", "api::Second"), moduleNames);
    }

    @Test
    void buildScriptHeaderGeneratesImportsFromModuleNames() {
        // Sorting would place "api::Other" first. The expected header keeps the input order, so
        // buildScriptHeader emits one import per name as given, after the "%dw 2.0" line.
        String header = Validation.buildScriptHeader(List.of("api::utils::MyModule", "api::Other"));
        Assertions.assertEquals(
                "%dw 2.0\n" +
                "import * from api::utils::MyModule\n" +
                "import * from api::Other\n",
                header);
    }
}
