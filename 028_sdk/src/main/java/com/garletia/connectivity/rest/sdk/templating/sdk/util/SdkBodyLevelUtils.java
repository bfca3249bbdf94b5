package com.garletia.connectivity.rest.sdk.templating.sdk.util;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;

/**
 * Provides utility methods to process body parameters levels.
 */
public final class SdkBodyLevelUtils {

  /**
   * Private constructor to avoid instantiating this utility class.
   */
  private SdkBodyLevelUtils() {}

  /**
   * Transform the body prefix of XPath and JSONPath expressions.
   * <p>
   * If the expression starts with the binding of {@link ParameterType#BODY}, every occurrence of that binding is replaced
   * with the provided content parameter name.
   * </p>
   *
   * @param expression              XPath or JSONPath expression to transform.
   * @param contentParameterJavaName Java name of the content parameter, e.g. inputStream.
   * @return an expression with its body prefix transformed.
   */
  public static String transformBodyPrefix(String expression, String contentParameterJavaName) {
    // Only expressions that start with the body binding are changed. Once one does, every
    // occurrence of the binding is replaced, including any later in the expression. A null
    // expression throws NullPointerException.
    if (expression.startsWith(ParameterType.BODY.getBinding())) {
      expression = expression.replace(ParameterType.BODY.getBinding(), contentParameterJavaName);
    }
    return expression;
  }
}
