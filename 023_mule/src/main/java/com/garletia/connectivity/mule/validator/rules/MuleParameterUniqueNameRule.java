/*
 * Reports clashing property names in object types used as an input or output, comparing the names
 * after Mule's name sanitizing so that different raw keys can still collide.
 */
package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.HashSet;
import java.util.Set;

import org.mule.runtime.extension.api.util.NameUtils;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Validates that all the parameters have unique names for a MULE Object Type input/output
 */
public class MuleParameterUniqueNameRule extends Rule<ObjectType> {

  public MuleParameterUniqueNameRule() {
    super(ObjectType.class);
  }

  @Override
  protected void validate(Validatable<ObjectType> validatable, ValidationContext ctx) {
    ObjectType type = validatable.getElement();

    Set<String> names = new HashSet<>();
    for (KeyValuePairType keyValuePairType : type.getProperties()) {
      final String propertyName = NameUtils.sanitizeName(keyValuePairType.getKeyName());
      // Every repeat after the first reports its own error, so three keys that sanitize to one
      // name give two errors, each placed at a later key.
      if (names.contains(propertyName)) {
        ctx.addError(keyValuePairType.getLocation(),
            "Object type has properties clashing with the same name: " + propertyName, "connector");
      }
      names.add(propertyName);
    }
  }

  @Override
  public boolean appliesTo(Validatable<ObjectType> validatable) {
    // Beyond the base type check, the rule applies only when the validatable carries an input or
    // output context.
    return super.appliesTo(validatable) && (validatable.hasContext(ValidatableType.INPUT)
        || validatable.hasContext(ValidatableType.OUTPUT));
  }

}
