package com.garletia.connectivity.linkweave.api.model.provider;

/**
 * What a provider argument takes its value from: a field selector (absolute "/a/b" or relative
 * "a/b", "../a") or a context variable ("#name").
 */
public interface TypeReferenceExpression {

  /** The path the expression names; none by default. */
  default String[] getPath() {
    return new String[0];
  }

  static TypeReferenceExpression create(String expression) {
    if (expression.startsWith("#")) {
      return new ContextReferenceVariable(expression.substring(1));
    }
    return ObjectFieldSelector.create(expression);
  }
}
