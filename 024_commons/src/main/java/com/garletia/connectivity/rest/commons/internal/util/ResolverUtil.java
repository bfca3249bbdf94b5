/*
 * Builds the root context resolvers evaluate in, chained to an optional global context, and turns
 * its configuration and connection properties into variables for expressions to read.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.getTypedValueOrNull;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;

import org.mule.runtime.api.el.ExpressionLanguage;

/**
 * Sets up the evaluation contexts that resolvers run in.
 */
public final class ResolverUtil {

  private ResolverUtil() {}

  /**
   * A context holding the configuration, connection and expression language as properties, with their bindings
   * defined as {@code configuration} and {@code connection}.
   */
  public static EvaluationContext createParentEvaluationContext(EvaluationContext globalEvaluationContext,
                                                                RestConfiguration configuration, RestConnection connection,
                                                                ExpressionLanguage expressionLanguage) {
    // A null global context is allowed; lookups then stop at this context.
    EvaluationContext evaluationContext = new SimpleEvaluationContext(globalEvaluationContext);
    evaluationContext.defineProperty(EvaluationContext.PROPERTY_CONFIGURATION, configuration);
    evaluationContext.defineProperty(EvaluationContext.PROPERTY_CONNECTION, connection);
    evaluationContext.defineProperty(EvaluationContext.PROPERTY_EXPRESSION_LANGUAGE, expressionLanguage);
    // Must run after the properties are set, since it reads them back through resolveProperty.
    addGlobalDefinitionsToEvaluationContext(evaluationContext);
    return evaluationContext;
  }

  /**
   * Defines {@code configuration} and {@code connection} from the bindings of the context's configuration and
   * connection properties.
   */
  public static void addGlobalDefinitionsToEvaluationContext(EvaluationContext evaluationContext) {
    // Properties are resolved through the chain, so a global context can supply one this context
    // lacks.
    Object configuration = evaluationContext.resolveProperty(EvaluationContext.PROPERTY_CONFIGURATION);
    Object connection = evaluationContext.resolveProperty(EvaluationContext.PROPERTY_CONNECTION);
    // instanceof is false for null, so a missing configuration or connection leaves its variable
    // undefined instead of failing.
    if (configuration instanceof RestConfiguration) {
      // The variable holds whatever getTypedValueOrNull returns for the bindings; it is defined
      // locally and so shadows any global variable of the same name.
      evaluationContext.define(DWBindings.CONFIGURATION.getBinding(),
                               getTypedValueOrNull(((RestConfiguration) configuration).getBindings()));
    }
    if (connection instanceof RestConnection) {
      evaluationContext.define(DWBindings.CONNECTION.getBinding(),
                               getTypedValueOrNull(((RestConnection) connection).getBindings()));
    }
  }
}
