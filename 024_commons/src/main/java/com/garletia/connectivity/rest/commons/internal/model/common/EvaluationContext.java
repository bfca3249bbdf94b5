package com.garletia.connectivity.rest.commons.internal.model.common;

import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDeclaration;

import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * This interface provides access to an internal object map that can be used for resolving symbols during <code>Expression</code> evaluation.
 * <p>
 * <b>Thread safety:</b> Implementations of this interface <b>are required</b> to be <b>thread safe</b>, since an <code>EvaluationContext</code> instance might be
 * shared between global Resolvers when they are being evaluated, and some of them might evaluate in parallel.
 * <p>
 * <b>Immutability:</b> By design, there is no way of removing a defined entry of an <code>EvaluationContext</code>, but it's value can be updated. However, it is discouraged to use the update functionality inside Resolvers if not really needed, mostly to avoid
 * side effects.
 *
 */
public interface EvaluationContext {

  /**
   * Property names read through resolveProperty, not resolve. HttpRequestDataExpression casts what
   * is stored under these three keys to RestConfiguration, RestConnection and ExpressionLanguage.
   * Storing any other type under them makes a request expression fail with a ClassCastException
   * when it is evaluated.
   */
  String PROPERTY_CONFIGURATION = "PROPERTY_CONFIGURATION";
  /**
   * The connection supplies the base URI for every request built from this context.
   */
  String PROPERTY_CONNECTION = "PROPERTY_CONNECTION";
  /**
   * The expression language is used both to turn parameter values into strings and to consume the
   * response.
   */
  String PROPERTY_EXPRESSION_LANGUAGE = "PROPERTY_EXPRESSION_LANGUAGE";

  /**
   * Resolves a defined entry by name
   * @param name the name of the variable to resolve.
   * @return the value of the variable.
   */
  Object resolve(String name);

  /**
   * Resolves a defined entry by name
   * @param name the name of the variable to resolve.
   * @param dataType the target {@link DataType} to return the result of the evaluation.
   * @return the value of the variable, cast to the specified type.
   */
  <T> TypedValue<T> resolve(String name, DataType dataType);

  /**
   * Resolves a defined property by name
   * @param name the name of the property to resolve.
   * @return the value of the property.
   */
  Object resolveProperty(String name);

  /**
   * Define a property with a name and a value.
   * @param name the name of the property to define.
   * @param rawValue the value of the property to define.
   */
  void defineProperty(String name, Object rawValue);

  /**
   * Define a variable with a name and a value.
   * @param name the name of the variable to define.
   * @param rawValue the value of the variable to define.
   */
  void define(String name, Object rawValue);

  /**
   * Resolve the <code>ResolverDeclaration</code> of a variable.
   * @param name the name of the variable to query.
   *
   * @return the ResolverDeclaration
   */
  ResolverDeclaration<?> resolveDeclaration(String name);

  /**
   * Define a <code>ResolverDeclaration</code> from a variable.
   * @param declaration the declaration to add to the evaluation context.
   */
  void declare(ResolverDeclaration<?> declaration);

  /**
   * Returns an unmodifiable <code>Map</code> which contains all defined variables.
   * @return the map with all variables.
   */
  Map<String, Object> getVariables();

  /**
   * Returns the global evaluation context, if it is set for this <code>EvaluationContext</code> instance.
   * Every <code>EvaluationContext</code> instance will fall back to the global <code>EvaluationContext</code>
   * when querying for a variable or property. Implementations of this interface MUST implement this behavior.
   * @return the global evaluation context, or <code>empty</code>.
   */
  Optional<EvaluationContext> getGlobalEvaluationContext();
}
