/*
 * Derives a parameter identifier string by running a DataWeave script over a parameter's name and
 * its TypeParam kind. Either a caller-supplied script, compiled on construction, or the default
 * compiled once at class load from parameterIdentifier.dwl is used. Both are compiled against
 * IMPLICIT_INPUTS, whose names match the keys evaluate binds, and a non-string result raises an
 * error naming "parameterIdentifier".
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.dw;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.DataWeaveScript;

public class ParameterIdentifierExpressionHandler
{
    public static final String[] IMPLICIT_INPUTS = new String[]{"name", "parameterType"};
    private static final DataWeaveScript DEFAULT_SCRIPT = ExpressionHandlerUtils.compileDataWeaveScript(ParameterIdentifierExpressionHandler.class, "parameterIdentifier.dwl", IMPLICIT_INPUTS);

    private final DataWeaveScript script;

    /**
     * Kinds of parameter passed to the script; evaluate sends the constant's name, such as
     * "HEADER".
     */
    public enum TypeParam
    {
        URI,
        HEADER,
        QUERY
    }

    public ParameterIdentifierExpressionHandler(String script) throws CompilationException
    {
        this.script = ExpressionHandlerUtils.compileDataWeaveScript(script, IMPLICIT_INPUTS);
    }

    public ParameterIdentifierExpressionHandler()
    {
        this.script = DEFAULT_SCRIPT;
    }

    public String evaluate(String name, TypeParam type)
    {
        String contextInvoker = "parameterIdentifier";
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        // type must not be null because its toString is called here; the enum's default toString
        // yields the constant name.
        map.put("parameterType", type.toString());
        return ExpressionHandlerUtils.evaluate(this.script, map, contextInvoker);
    }

}
