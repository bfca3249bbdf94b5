package com.garletia.connectivity.rest.commons.internal.util;

import java.util.Optional;

import javax.inject.Inject;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.model.builder.common.EvaluationContextBuilderFactory;
import com.garletia.connectivity.rest.commons.internal.model.common.Evaluable;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;

/**
 * Base class of the generated value and sample data providers: the subclass describes its resolver and the
 * context it is evaluated in (the values of the parameters it reads); the configuration, the connection and the
 * expression language are that context's properties.
 */
public abstract class ResolverProvider {

  @Config
  protected RestConfiguration config;

  @Connection
  protected RestConnection connection;

  @Inject
  protected ExpressionLanguage expressionLanguage;

  protected abstract EvaluationContext buildEvaluationContext(EvaluationContextBuilderFactory builderFactory);

  /**
   * The context that the resolvers the provider references are declared in; none by default.
   */
  protected Optional<EvaluationContext> getGlobalEvaluationContext() {
    return Optional.empty();
  }

  protected Object evaluate(Evaluable resolver) {
    EvaluationContext parent = ResolverUtil.createParentEvaluationContext(getGlobalEvaluationContext().orElse(null),
                                                                          config, connection, expressionLanguage);
    return resolver.evaluate(buildEvaluationContext(new EvaluationContextBuilderFactory(parent)));
  }
}
