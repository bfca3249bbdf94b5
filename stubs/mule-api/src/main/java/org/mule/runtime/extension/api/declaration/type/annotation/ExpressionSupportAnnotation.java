/* Stand-in for the extension host API type ExpressionSupportAnnotation: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.runtime.api.meta.ExpressionSupport;

/**
 * Says whether a field of a type accepts expressions.
 */
public class ExpressionSupportAnnotation implements TypeAnnotation {

  public static final String NAME = "expressionSupport";
  private final ExpressionSupport value;

  public ExpressionSupportAnnotation(ExpressionSupport value) {
    this.value = value;
  }

  public ExpressionSupport getValue() {
    return value;
  }

  @Override
  public String getName() {
    return NAME;
  }
}
