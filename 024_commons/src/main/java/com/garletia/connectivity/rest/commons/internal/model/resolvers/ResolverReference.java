/*
 * Looks up a resolver declaration by name through the context chain, evaluates each argument
 * expression in the caller's context, and runs the declared definition in a child context where
 * those values are bound together as one map.
 */
package com.garletia.connectivity.rest.commons.internal.model.resolvers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.model.common.Evaluable;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.HttpRequestDataExpressionBinding.Argument;

/**
 * A resolver given by the name of its declaration: the declared definition is evaluated with the arguments,
 * evaluated where the reference stands, bound as {@code parameters}.
 */
public class ResolverReference implements Evaluable {

  private final String declaration;
  private final List<Argument> arguments;

  public ResolverReference(String declaration, List<Argument> arguments) {
    this.declaration = declaration;
    this.arguments = arguments;
  }

  @Override
  public Object evaluate(EvaluationContext evaluationContext) {
    ResolverDeclaration<?> resolverDeclaration = evaluationContext.resolveDeclaration(declaration);
    if (resolverDeclaration == null) {
      // An unknown name fails only when the reference is evaluated, not when it is built.
      throw new IllegalStateException("No resolver is declared as '" + declaration + "'");
    }
    Map<String, Object> parameters = new HashMap<>();
    // Arguments see the caller's variables; a repeated argument name keeps the last value.
    arguments.forEach(argument -> parameters.put(argument.getName(), argument.getValue().evaluate(evaluationContext)));
    // The child falls back to the caller, so the definition sees every outer variable plus
    // parameters, and nothing it defines reaches the caller.
    EvaluationContext declarationContext = new SimpleEvaluationContext(evaluationContext);
    declarationContext.define(DWBindings.PARAMETERS.getBinding(), parameters);
    // The definition must also implement Evaluable, as SampleDataResolverDefinition does;
    // otherwise this cast throws ClassCastException.
    return ((Evaluable) resolverDeclaration.getDefinition()).evaluate(declarationContext);
  }
}
