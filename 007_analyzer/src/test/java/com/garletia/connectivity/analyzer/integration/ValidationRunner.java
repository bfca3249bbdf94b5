package com.garletia.connectivity.analyzer.integration;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Runs validation DW scripts against the supplied API jars using the DW assertion module.
 */
public class ValidationRunner {

    /**
     * Prepended to every expected-failure assertion script so that `must` and matchers such as
     * equalTo and contain from dw::test::Asserts resolve without the assertion importing them.
     */
    private static final String ASSERTION_SCRIPT_HEADER =
            "%dw 2.0\n" +
                    "import * from dw::test::Asserts\n";

    /**
     * Ends the DW header; the assertion expression after it is the script body whose value is
     * written out as JSON.
     */
    private static final String SCRIPT_SEPARATOR = "---\n";

    /**
     * Runs the given list of validations against the API jars.
     *
     * @param validations the validations to run
     * @param v1Jar       path to v1 API jar
     * @param v2Jar       path to v2 API jar
     * @throws Exception if validation fails
     */
    public void runValidations(List<Validation> validations, Path v1Jar, Path v2Jar) throws Exception {
        // A null or empty list returns before either jar is opened, so the jar paths are never
        // read.
        if (validations == null || validations.isEmpty()) {
            return;
        }

        // Each jar is scanned once, and its names are reused for every validation run against that
        // jar.
        List<String> v1ModuleNames = discoverModuleNames(v1Jar);
        List<String> v2ModuleNames = discoverModuleNames(v2Jar);

        for (Validation validation : validations) {
            // The v1 assertion runs before the v2 one, and the first failing assertion throws, so
            // later assertions and validations do not run.
            runAssertion(validation.getV1Assertion(), validation, v1Jar, v1ModuleNames);
            runAssertion(validation.getV2Assertion(), validation, v2Jar, v2ModuleNames);
        }
    }

    /**
     * Discovers all DW module names in a jar file by scanning for .dwl entries.
     * Module names use :: separators matching DW 2.0 convention (e.g., "api::utils::MyModule").
     *
     * @param jarPath path to the jar file
     * @return list of fully qualified module names
     */
    static List<String> discoverModuleNames(Path jarPath) throws IOException {
        List<String> modules = new ArrayList<>();
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".dwl") && !entry.isDirectory()) {
                    // Drops the four characters of ".dwl" and turns path separators into ::, so
                    // "api/utils/MyModule.dwl" becomes "api::utils::MyModule".
                    String moduleName = name.substring(0, name.length() - 4)
                            .replace("/", "::");
                    modules.add(moduleName);
                }
            }
        }
        // Sorting keeps the generated import order independent of the order of entries in the jar.
        Collections.sort(modules);
        return modules;
    }

    private void runAssertion(DwAssertion dwAssertion, Validation validation, Path jarPath, List<String> moduleNames) throws Exception {
        // A null or blank expression is rejected before any script is compiled.
        if (dwAssertion.getAssertion() == null || dwAssertion.getAssertion().isBlank()) {
            throw new IllegalStateException("DWAssertion must have a non-empty 'assertion' expression");
        }

        if (dwAssertion.isExpectFailure()) {
            runFailureAssertion(dwAssertion, validation, jarPath, moduleNames);
        } else {
            String script = validation.buildAssertionScript(dwAssertion.getAssertion(), moduleNames);
            String result = executeScript(jarPath, script);
            assertMatcherResult(result, script);
        }
    }

    /**
     * Handles assertions that expect the script to fail (or an assertion about the failure).
     */
    private void runFailureAssertion(DwAssertion assertion, Validation validation, Path jarPath,
            List<String> moduleNames) throws Exception {
        // In this path the validation's script is run without the assertion, because it is the
        // script itself that is expected to fail.
        String script = validation.buildScript(moduleNames);
        try {
            String result = executeScript(jarPath, script);
            throw new AssertionError("Expected script to fail but got result: " + result + "\nScript: " + script);
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            // Script failed as expected - run the failure assertion
            String escapedMessage = e.getMessage()
                    .replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
            // The failure message is bound as the DW string expectedValue, so an assertion such as
            // `expectedValue must contain("...")` checks the error text.
            String assertionScript = ASSERTION_SCRIPT_HEADER +
                    "var expectedValue = \"" + escapedMessage + "\"\n" +
                    SCRIPT_SEPARATOR +
                    assertion.getAssertion();

            String result = executeScript(jarPath, assertionScript);
            assertMatcherResult(result, assertionScript);
        }
    }

    /**
     * The result must be a JSON object with a boolean "matches"; "description" is optional and
     * falls back to a generic text.
     */
    private void assertMatcherResult(String jsonResult, String script) {
        JsonObject obj = JsonParser.parseString(jsonResult).getAsJsonObject();
        if (!obj.get("matches").getAsBoolean()) {
            String description = obj.has("description") ? obj.get("description").getAsString() : "Assertion failed";
            throw new AssertionError("DW assertion failed: " + description + "\nScript: " + script);
        }
    }

    private String executeScript(Path apiJarPath, String script) throws Exception {
        URL jarUrl = apiJarPath.toUri().toURL();
        ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
        // The API jar is loaded on top of the current context ClassLoader, which is restored afterwards.
        try (URLClassLoader classLoader = new URLClassLoader(new URL[]{jarUrl}, originalClassLoader)) {
            // Set before the engine is built and the script compiled, so both run with the API jar
            // visible through the context loader.
            Thread.currentThread().setContextClassLoader(classLoader);
            DWScriptingEngine engine = DWScriptingEngine.builder().build();
            Object content = engine.compileDWScript(script)
                    .writeDWResult(DWScriptingBindings.builder().build(), ServiceManager.apply(), "application/json")
                    .getContent();
            return content.toString().trim();
        } finally {
            // Runs after the loader is closed, and also when compiling or executing throws, so the
            // caller's context loader is always restored.
            Thread.currentThread().setContextClassLoader(originalClassLoader);
        }
    }
}
