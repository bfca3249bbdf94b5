package com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.script;

/**
 * A script that computes data.
 */
public abstract class ScriptDataExpression {

  private final String script;

  public ScriptDataExpression(String script) {
    this.script = script;
  }

  public String getScript() {
    return script;
  }

  /** The script, as the expression that computes the data. */
  public String getExpression() {
    return script;
  }
}
