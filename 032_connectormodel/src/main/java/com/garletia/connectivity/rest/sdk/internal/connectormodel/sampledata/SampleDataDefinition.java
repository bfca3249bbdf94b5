/*
 * Defines sample data on top of the resolver base class, which receives the class name. The other
 * parts are an HTTP request, a script expression applied to it, and an inline script. Its type
 * argument is the class itself, so a ResolverExpression<SampleDataDefinition>, such as Trigger's
 * sample data, resolves to this class.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.script.ScriptDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDefinition;

/**
 * Sample data of an operation or trigger: a request, a script that shapes its result, or a class.
 */
public class SampleDataDefinition extends ResolverDefinition<SampleDataDefinition> {

  private final HttpRequestDataExpression result;
  private final ScriptDataExpression transformation;
  private final String script;

  public SampleDataDefinition(HttpRequestDataExpression result, ScriptDataExpression transformation, String script, String fqn) {
    // The class name goes to ResolverDefinition and is not kept in a field here.
    super(fqn);
    this.result = result;
    this.transformation = transformation;
    this.script = script;
  }

  public HttpRequestDataExpression getResult() {
    return result;
  }

  public ScriptDataExpression getTransformation() {
    return transformation;
  }

  public String getScript() {
    return script;
  }

  /**
   * Shorter form with only a request and a transformation; script and class name are both null.
   */
  public SampleDataDefinition(HttpRequestDataExpression result, ScriptDataExpression transformation) {
    this(result, transformation, null, null);
  }
}
