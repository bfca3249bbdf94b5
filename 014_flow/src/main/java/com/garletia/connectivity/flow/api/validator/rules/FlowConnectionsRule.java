package com.garletia.connectivity.flow.api.validator.rules;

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
 * Queues each entry of the connector's 'connections' object for the connection-level rules.
 */
public class FlowConnectionsRule extends Rule<ObjectType> {

  public FlowConnectionsRule() {
    super(ObjectType.class, ValidatableType.CONNECTOR);
  }

  @Override
  protected void validate(Validatable<ObjectType> element, ValidationContext ctx) {
    Optional<KeyValuePairType> connectionsProperty = TypeUtils.getObjectProperty(element.getElement(), "connections");
    if (connectionsProperty.isEmpty()) {
      // a connector without connections is valid
      return;
    }
    // Each property is one named connection. References are resolved first, so the queued element
    // is the actual type, named after its key.
    if (connectionsProperty.get().getValue() instanceof ObjectType connectionsObject) {
      for (KeyValuePairType keyValuePairType : connectionsObject.getProperties()) {
        DWType weaveType = TypeUtils.resolveReferenceType(keyValuePairType.getValue());
        ctx.queue(ctx.validatable(weaveType)
            .withType(ValidatableType.CONNECTION)
            .withName(keyValuePairType.getKeyName())
            .build());
      }
    } else {
      // Any non-object value, arrays included, is an error and nothing is queued.
      ctx.addError(connectionsProperty.get().getLocation(),
          "Invalid type for property 'connections'. Expected: Object; Actual: " + connectionsProperty.get().getValue().toString(),
          "connector"
      );
    }
  }
}
