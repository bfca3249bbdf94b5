/*
 * Derives an operation identifier string by running a DataWeave script over an operation's
 * operationId, method and path. Callers either supply their own script, compiled on construction,
 * or use the default compiled once from the bundled operationIdentifier.dwl resource when the
 * class loads. Both are compiled against IMPLICIT_INPUTS, whose names match the keys evaluate
 * binds.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.dw;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.DataWeaveScript;

public class OperationIdentifierExpressionHandler
{
    public static final String[] IMPLICIT_INPUTS = new String[]{"operationId", "method", "path"};
    /**
     * A missing or invalid resource makes class initialization fail, before any instance can be
     * made.
     */
    private static final DataWeaveScript DEFAULT_SCRIPT = ExpressionHandlerUtils.compileDataWeaveScript(OperationIdentifierExpressionHandler.class, "operationIdentifier.dwl", IMPLICIT_INPUTS);

    private final DataWeaveScript script;

    public OperationIdentifierExpressionHandler(String script) throws CompilationException
    {
        this.script = ExpressionHandlerUtils.compileDataWeaveScript(script, IMPLICIT_INPUTS);
    }

    public OperationIdentifierExpressionHandler()
    {
        this.script = DEFAULT_SCRIPT;
    }

    public String evaluate(String operationId, String method, String path)
    {
        String contextInvoker = "operationIdentifier";
        Map<String, String> map = new HashMap<>();
        map.put("operationId", operationId);
        map.put("method", method);
        map.put("path", path);
        // The script's result must be a string or ExpressionHandlerUtils.evaluate throws;
        // "operationIdentifier" names this caller in that error.
        return ExpressionHandlerUtils.evaluate(this.script, map, contextInvoker);
    }

}
