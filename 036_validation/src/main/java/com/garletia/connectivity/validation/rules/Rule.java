package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.EnumSet;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Defines a set of validations to run over the connectors.
 *
 * @param <E> The class of the elements this rule validates.
 */
public abstract class Rule<E> {

  /**
   * elementClass filters elements by runtime class. types limits which validatables qualify, and
   * an empty set places no limit.
   */
  private final Class<E> elementClass;
  private final Set<ValidatableType> types;

  protected Rule(Class<E> elementClass, Set<ValidatableType> types) {
    this.elementClass = elementClass;
    this.types = types;
  }

  /**
   * An empty set means the rule applies to validatables of every type.
   */
  protected Rule(Class<E> elementClass) {
    this(elementClass, EnumSet.noneOf(ValidatableType.class));
  }

  /**
   * Creates a rule for validatables of the specified type.
   *
   * @param elementClass the type of validatables this rule runs for
   * @param type         the type of validatables at which this rule can run
   */
  protected Rule(Class<E> elementClass, ValidatableType type) {
    this(elementClass, EnumSet.of(type));
  }

  /**
   * Validates or registers behaviour to be performed at the end of the
   * validation process.
   *
   * @param validatable the object to validate
   * @param ctx         the validation context
   */
  public final void callValidate(Validatable<?> validatable, ValidationContext ctx) {
    // This check backs the unchecked cast below. Passing an element that callApplyTo would reject
    // throws here instead.
    if (!elementClass.isInstance(validatable.getElement())) {
      throw new IllegalArgumentException(String.format(
          "%s is not an instance of %s",
          validatable.getClass().getSimpleName(),
          elementClass.getSimpleName()
      ));
    }
    //noinspection unchecked
    validate((Validatable<E>) validatable, ctx);
  }

  /**
   * Validates or registers behaviour to be performed at the end of the
   * validation process.
   *
   * @param validatable the object to validate
   * @param ctx         the validation context
   */
  protected abstract void validate(Validatable<E> validatable, ValidationContext ctx);

  /**
   * Determines if this type of rule applies to the specified validatable
   * element.
   *
   * @param validatable the validatable element
   * @return true if this type of rule applies to the specified validatable
   */
  public final boolean callApplyTo(Validatable<?> validatable) {
    // The class check runs first, so appliesTo overrides only ever receive elements of type E.
    return elementClass.isInstance(validatable.getElement()) &&
      //noinspection unchecked
      appliesTo((Validatable<E>) validatable);
  }

  /**
   * Determines if this type of rule applies to the specified validatable
   * element.
   *
   * @param validatable the validatable element
   * @return true if this type of rule applies to the specified validatable
   */
  public boolean appliesTo(Validatable<E> validatable) {
    // One matching type out of the set is enough.
    return types.isEmpty() || types.stream().anyMatch(validatable::hasType);
  }

  /**
   * Runs after the validator has visited and queued all elements.
   *
   * @param connector the connector
   * @param ctx       the validation context
   */
  public void runAfter(DWType connector, ValidationContext ctx) {
  }

}
