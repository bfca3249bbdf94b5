package com.garletia.connectivity.analyzer.integration;

import java.util.List;

/**
 * A value expression plus optional setup declarations, checked by one assertion per API version.
 */
public abstract class Validation
{
    /**
     * Separates the header declarations from the body expression.
     */
    private static final String SCRIPT_SEPARATOR = "---\n";

    private String valueExpression;
    private String setupDeclarations;

    protected Validation(String valueExpression, String setupDeclarations)
    {
        this.valueExpression = valueExpression;
        this.setupDeclarations = setupDeclarations;
    }

    public abstract DwAssertion getV1Assertion();

    public abstract DwAssertion getV2Assertion();

    /**
     * Builds a DataWeave script for executing the value expression only using the header format
     * "%dw 2.0\nimport * from moduleName".
     *
     * @param moduleNames The dataweave modules to import according to the script version to generate
     * @return The DataWeave script as String.
     */
    public String buildScript(List<String> moduleNames)
    {
        // Example: modules ["m::A"], setup "var x = 1", value "x" gives "%dw 2.0\nimport * from
        // m::A\nvar x = 1\n---\nx".
        StringBuilder sb = new StringBuilder(buildScriptHeader(moduleNames));
        if (setupDeclarations != null)
            sb.append(setupDeclarations).append("\n");
        sb.append(SCRIPT_SEPARATOR).append(valueExpression);
        return sb.toString();
    }

    /**
     * Builds a DataWeave script that imports the assertion functions asserts module and
     * assigns the value expression to a declaration named expectedValue.
     * 
     * @param assertionExpression The assertion expression to execute
     * @param moduleNames The dataweave modules to import according to the script version to generate
     * @return The DataWeave script as String.
     */
    public String buildAssertionScript(String assertionExpression, List<String> moduleNames)
    {
        StringBuilder sb = new StringBuilder(buildScriptHeader(moduleNames));
        sb.append("import * from dw::test::Asserts\n");
        if (setupDeclarations != null)
            sb.append(setupDeclarations).append("\n");
        // The value becomes the expectedValue declaration in the header, so the assertion body
        // after the separator can refer to it.
        sb.append("var expectedValue = ").append(valueExpression).append("\n");
        sb.append(SCRIPT_SEPARATOR).append(assertionExpression);
        return sb.toString();
    }

    /**
     * moduleNames must not be null; an empty list yields just the version line.
     */
    static String buildScriptHeader(List<String> moduleNames)
    {
        StringBuilder sb = new StringBuilder("%dw 2.0\n");
        for (String moduleName : moduleNames)
        {
            sb.append("import * from ").append(moduleName).append("\n");
        }
        return sb.toString();
    }

    protected String getValueExpression()
    {
        return valueExpression;
    }

    protected String getSetupDeclarations()
    {
        return setupDeclarations;
    }
}
