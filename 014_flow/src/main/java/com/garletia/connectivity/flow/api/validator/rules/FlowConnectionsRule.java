/*
 * Validates a connector's connections property and queues each connection for further validation
 * as a CONNECTION element named by its key. A missing property is accepted and a non-object value
 * is an error. A duplicate literal authenticationType type ends the rule before anything is
 * queued, so in that case this rule queues no connection of the connector.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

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
    // The pattern match binds the object only when the property's value is an ObjectType; any
    // other value falls to the error below.
    if (connectionsProperty.get().getValue() instanceof ObjectType connectionsObject) {
      // No two connections may share an authenticationType whose type is a string literal; the
      // first duplicate is reported at the connections property and nothing is queued.
      Set<String> seenAuthTypes = new HashSet<>();
      for (KeyValuePairType connectionEntry : connectionsObject.getProperties()) {
        Optional<DWType> authenticationTypeProp = TypeUtils.getObjectPropertyType(connectionEntry.getValue(), "authenticationType");
        // Only authenticationType values that resolve to an object are compared; references are
        // resolved first.
        if (authenticationTypeProp.isPresent() && TypeUtils.resolveReferenceType(authenticationTypeProp.get()) instanceof ObjectType authObj) {
          Optional<DWType> typeProp = TypeUtils.getObjectPropertyType(authObj, "type");
          // Set.add returns false on a repeated value. For example, if two connections both have
          // type 'basic', the second one triggers the error. A StringType without a literal value
          // is not compared.
          if (typeProp.isPresent() && typeProp.get() instanceof StringType stringType && stringType.getValue().isPresent()
              && !seenAuthTypes.add(stringType.getValue().get())) {
            ctx.addError(connectionsProperty.get().getLocation(),
                "Property 'connections' contains multiple connections with the same authenticationType: " + stringType.getValue().get(),
                "connector");
            return;
          }
        }
      }
      // Reached only when no duplicate was found. Each value is resolved before queueing, and the
      // property key becomes the element name.
      for (KeyValuePairType keyValuePairType : connectionsObject.getProperties()) {
        DWType weaveType = TypeUtils.resolveReferenceType(keyValuePairType.getValue());
        ctx.queue(ctx.validatable(weaveType)
            .withType(ValidatableType.CONNECTION)
            .withName(keyValuePairType.getKeyName())
            .build());
      }
    } else {
      // The message includes the actual value's string form so the wrong type is visible.
      ctx.addError(connectionsProperty.get().getLocation(),
          "Invalid type for property 'connections'. Expected: Object; Actual: " + connectionsProperty.get().getValue().toString(),
          "connector"
      );
    }
  }
}
