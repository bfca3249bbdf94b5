package com.garletia.connectivity.rest.sdk.internal.connectormodel.dw;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.DataWeaveScript;

/**
 * Evaluates the identifier of a request body (or of one part of a multipart body) from its operation's id, method and path, with the descriptor's script or the default one (bodyIdentifier.dwl).
 */
public class BodyIdentifierExpressionHandler
{
    public static final String[] IMPLICIT_INPUTS = new String[]{"operationId", "method", "path", "partName"};

    private static final DataWeaveScript DEFAULT_SCRIPT = ExpressionHandlerUtils.compileDataWeaveScript(BodyIdentifierExpressionHandler.class, "bodyIdentifier.dwl", IMPLICIT_INPUTS);

    private final DataWeaveScript script;

    public BodyIdentifierExpressionHandler(String script) throws CompilationException
    {
        this.script = ExpressionHandlerUtils.compileDataWeaveScript(script, IMPLICIT_INPUTS);
    }

    public BodyIdentifierExpressionHandler()
    {
        this.script = DEFAULT_SCRIPT;
    }

    public String evaluate(String operationId, String method, String path, String partName)
    {
        Map<String, String> map = new HashMap<>();
        map.put("operationId", operationId);
        map.put("method", method);
        map.put("path", path);
        map.put("partName", partName);
        return ExpressionHandlerUtils.evaluate(this.script, map, "bodyIdentifier");
    }
}
