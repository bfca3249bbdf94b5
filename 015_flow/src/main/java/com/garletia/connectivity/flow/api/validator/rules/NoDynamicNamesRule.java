/*
 * Reports each property of an input or output object type whose key name carries no value, which
 * is a property name left open instead of fixed in the type.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import static com.garletia.connectivity.validation.ValidatableType.INPUT;
import static com.garletia.connectivity.validation.ValidatableType.OUTPUT;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import org.mule.weave.v2.api.tooling.ts.KeyType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NameType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Rule that checks that properties of an object type don't have dynamic names.
 */
public class NoDynamicNamesRule extends Rule<ObjectType> {

  /**
   * Default constructor
   *
   * The rule will be applied only on {@link ObjectType}
   */
  public NoDynamicNamesRule() {
    super(ObjectType.class);
  }

  @Override
  protected void validate(Validatable<ObjectType> validatable, ValidationContext ctx) {

    for (KeyValuePairType keyValuePair : validatable.getElement().getProperties()) {
      // The casts require every key to be a KeyType whose name is a NameType.
      if (((NameType) ((KeyType) keyValuePair.getKey()).getName()).getValue().isEmpty()) {
        // One error per offending property, so an object with two such keys yields two errors.
        ctx.addError(
            keyValuePair.getLocation(),
            "Generic Object property name definition is not supported: '" + keyValuePair + "' at " + validatable.stringPath(),
            "InvalidFlowType"
        );
      }
    }
  }

  @Override
  public boolean appliesTo(Validatable<ObjectType> validatable) {
    // Only objects seen in an input or output context are checked; the same object in any other
    // context passes.
    return super.appliesTo(validatable) &&
        (validatable.hasContext(INPUT) || validatable.hasContext(OUTPUT));
  }
}
