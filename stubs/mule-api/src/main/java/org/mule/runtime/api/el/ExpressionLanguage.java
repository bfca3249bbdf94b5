/* Stand-in for the extension host API type ExpressionLanguage: only the members this project calls, written from its callers. */
package org.mule.runtime.api.el;

import java.util.Iterator;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * The expression language of the host.
 */
public interface ExpressionLanguage {

  <T> TypedValue<T> evaluate(String expression, BindingContext context) throws ExpressionExecutionException;

  <T> TypedValue<T> evaluate(String expression, DataType expectedOutputType, BindingContext context)
      throws ExpressionExecutionException;

  ValidationResult validate(String expression);

  Iterator<TypedValue<?>> split(String expression, BindingContext context);

  CompiledExpression compile(String expression, BindingContext context);

  ExpressionLanguageSession openSession(BindingContext context);
}
