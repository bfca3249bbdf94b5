/*
 * Compiles and runs DataWeave scripts that turn a set of named string inputs into a single string.
 * Scripts are compiled either from text, after curateScript strips a "#[...]" wrapper, or from a
 * classpath resource, in both cases against the implicit input names the caller passes. evaluate
 * binds each map entry under its key and writes the result as application/java. One scripting
 * engine is shared by both compile methods.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.dw;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.DataWeaveResult;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.ScriptingBindings;

public class ExpressionHandlerUtils
{
    private static final String APPLICATION_JAVA = "application/java";
    private static final DataWeaveScriptingEngine scriptingEngine = new DataWeaveScriptingEngine();

    public static DataWeaveScript compileDataWeaveScript(String weaveScript, String[] implicitInputs) throws CompilationException
    {
        return scriptingEngine.compile(curateScript(weaveScript), implicitInputs);
    }

    static DataWeaveScript compileDataWeaveScript(Class clazz, String weaveScriptFile, String[] implicitInputs)
    {
        return scriptingEngine.compile(getResourceWeave(clazz, weaveScriptFile), implicitInputs);
    }

    private static URL getResourceWeave(Class clazz, String weaveScriptFile)
    {
        // Class.getResource resolves a relative name against clazz's package. A missing file fails
        // here with a RuntimeException and is not handed to the engine as null.
        URL resource = clazz.getResource(weaveScriptFile);
        if (resource == null)
        {
            throw new RuntimeException(String.format("Could not find DWL file '%s' in the resources. This is a bug.", weaveScriptFile));
        }
        return resource;
    }

    public static String evaluate(DataWeaveScript script, Map<String, String> map, String contextInvoker)
    {
        // Each map key should match an implicit input name the script was compiled with. A
        // non-string result such as a number or object is rejected. The message names
        // contextInvoker and lists the bindings sorted by value, e.g. "path=/items, method=GET",
        // since "/" sorts before "G".
        ScriptingBindings bindings = getBindings(map);
        DataWeaveResult dataWeaveResult = script.write(bindings, ServiceManager.apply(), APPLICATION_JAVA);
        if (!(dataWeaveResult.getContent() instanceof java.lang.String))
        {
            throw new IllegalArgumentException(String.format("Expression for [%s] must be a literal value, bindings used [%s]",
                                                      contextInvoker, map.entrySet().stream()
                                                                         .sorted(Map.Entry.comparingByValue())
                                                                         .map(entry -> entry.getKey() + "=" + entry.getValue())
                                                                         .collect(Collectors.joining(", "))));
        }
        return dataWeaveResult.getContentAsString();
    }

    private static ScriptingBindings getBindings(Map<String, String> map)
    {
        ScriptingBindings scriptingBindings = new ScriptingBindings();
        // Every value is bound as an application/java string with an empty property map.
        map.forEach((k, v) -> scriptingBindings.addBinding(k, v, APPLICATION_JAVA, new HashMap<>()));
        return scriptingBindings;
    }

    /**
     * Unlike the parser's sanitize, text with "#[" but no closing "]" is returned trimmed but
     * otherwise unchanged, and no "dw:" prefix is removed. "#[upper(name)]" becomes "upper(name)".
     */
    public static String curateScript(String script)
    {
        String trimmedScript = script.trim();
        if (trimmedScript.startsWith("#[") && trimmedScript.endsWith("]"))
        {
            trimmedScript = trimmedScript.substring(2, trimmedScript.length() - 1);
        }
        return trimmedScript;
    }

}
