/*
 * Pairs a provider's input parameter, named by a field selector, with the expression its value
 * comes from. Equality, hashing and the string form cover both parts.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import java.io.Serializable;
import java.util.Objects;

/**
 * One argument of a provider reference: the provider's input parameter and where its value comes
 * from.
 */
public class ProviderArgument implements Serializable {

  private static final long serialVersionUID = 1L;

  private final ObjectFieldSelector parameterSelector;
  /**
   * Either a field selector or a context variable, depending on what
   * TypeReferenceExpression.create parsed, e.g. "#id" or "../id".
   */
  private final TypeReferenceExpression inputSelector;

  public ProviderArgument(ObjectFieldSelector parameterSelector, TypeReferenceExpression inputSelector) {
    this.parameterSelector = parameterSelector;
    this.inputSelector = inputSelector;
  }

  public ObjectFieldSelector getParameterSelector() {
    return parameterSelector;
  }

  public TypeReferenceExpression getInputSelector() {
    return inputSelector;
  }

  @Override
  public boolean equals(Object o) {
    // The parameter selector is dereferenced directly, while the input selector is compared
    // null-safely.
    return o instanceof ProviderArgument a && parameterSelector.equals(a.parameterSelector)
        && Objects.equals(inputSelector, a.inputSelector);
  }

  @Override
  public int hashCode() {
    return Objects.hash(parameterSelector, inputSelector);
  }

  @Override
  public String toString() {
    // Joins the two string forms, e.g. "/accountId: #account".
    return parameterSelector + ": " + inputSelector;
  }
}
