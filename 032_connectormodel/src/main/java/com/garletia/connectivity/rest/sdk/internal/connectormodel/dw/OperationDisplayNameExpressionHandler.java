/*
 * Computes an operation display name by running a compiled DataWeave script over three string
 * inputs. The script is either compiled from given text or taken from a shared default that is
 * compiled once when the class loads.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.dw;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.DataWeaveScript;

/**
 * Evaluates the display name of an operation from its operation id, method and path, with the descriptor's script or the default one (operationDisplayName.dwl).
 */
public class OperationDisplayNameExpressionHandler
{
    /**
     * These names must match the map keys used in evaluate, since one declares the script's inputs
     * and the other supplies them.
     */
    public static final String[] IMPLICIT_INPUTS = new String[]{"operationId", "method", "path"};

    private static final DataWeaveScript DEFAULT_SCRIPT = ExpressionHandlerUtils.compileDataWeaveScript(OperationDisplayNameExpressionHandler.class, "operationDisplayName.dwl", IMPLICIT_INPUTS);

    private final DataWeaveScript script;

    public OperationDisplayNameExpressionHandler(String script) throws CompilationException
    {
        this.script = ExpressionHandlerUtils.compileDataWeaveScript(script, IMPLICIT_INPUTS);
    }

    public OperationDisplayNameExpressionHandler()
    {
        this.script = DEFAULT_SCRIPT;
    }

    /**
     * Each call builds a new input map, so one handler can be reused across many operations.
     */
    public String evaluate(String operationId, String method, String path)
    {
        Map<String, String> map = new HashMap<>();
        map.put("operationId", operationId);
        map.put("method", method);
        map.put("path", path);
        return ExpressionHandlerUtils.evaluate(this.script, map, "operationDisplayName");
    }
}
