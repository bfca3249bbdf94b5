/*
 * Checks a connector object's optional "connections" property: when it is present, its value must
 * be an object type, or else one error is reported at the property's location.
 */
package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Rule to validator the property "connections" from the connector
 */
public class MuleConnectionsRule extends Rule<ObjectType> {

  public MuleConnectionsRule() {
    super(ObjectType.class, ValidatableType.CONNECTOR);
  }

  @Override
  protected void validate(Validatable<ObjectType> validatable, ValidationContext ctx) {
    Optional<KeyValuePairType> connectionsProperty =
        TypeUtils.getObjectProperty((DWType) validatable.getElement(), "connections");
    // A connector without connections is valid, so leaving the property out adds no error.
    if (connectionsProperty.isEmpty()) {
      // Do nothing if there is no connection properties
      return;
    }
    // Only the kind of the value is checked here; a non-object value, such as a string, gives an
    // error that names its actual type using toString and is tagged with the connector category.
    if (!(connectionsProperty.get().getValue() instanceof ObjectType)) {
      ctx.addError(connectionsProperty.get().getLocation(), "Invalid type for property 'connections'. Expected: Object; "
          + "Actual: " + connectionsProperty.get().getValue().toString(), "connector");
    }
  }

}
