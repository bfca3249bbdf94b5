/* Stand-in for the extension host API type ExpressionLanguageSession: only the members this project calls, written from its callers. */
package org.mule.runtime.api.el;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * Evaluates expressions against the bindings it was opened with.
 */
public interface ExpressionLanguageSession extends AutoCloseable {

  TypedValue<?> evaluate(String expression) throws ExpressionExecutionException;

  <T> TypedValue<T> evaluate(String expression, DataType expectedOutputType) throws ExpressionExecutionException;

  TypedValue<?> evaluate(CompiledExpression expression) throws ExpressionExecutionException;

  @Override
  void close();
}
