package com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.script;

/**
 * A DataWeave script that computes data.
 */
public class DwScriptDataExpression extends ScriptDataExpression {

  public DwScriptDataExpression(String script) {
    super(script);
  }
}
