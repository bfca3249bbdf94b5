/*
 * Checks the connections property of a connector object in two passes. The first pass reports a
 * single error and stops if two entries declare the same literal authentication type string. Only
 * when no duplicate is found does the second pass queue each entry for validation as a connection,
 * with its reference resolved and its key as the name. A missing property passes silently; a
 * non-object value is reported with its actual type.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import static com.garletia.connectivity.linkweave.api.loader.TypeUtils.getObjectProperty;
import static com.garletia.connectivity.linkweave.api.loader.TypeUtils.getObjectPropertyType;
import static com.garletia.connectivity.linkweave.api.loader.TypeUtils.resolveReferenceType;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.getKey;
import static com.garletia.connectivity.validation.ValidatableType.CONNECTION;
import static com.garletia.connectivity.validation.ValidatableType.CONNECTOR;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

/**
 * The connector object field <code>connections</code> must be an object holding the connections of the connector.
 * No two connections may share the same authentication type, and each entry is validated as a connection.
 */
public class FlowConnectionsRule extends Rule<ObjectType> {

  public FlowConnectionsRule() {
    super(ObjectType.class, CONNECTOR);
  }

  @Override
  protected void validate(Validatable<ObjectType> validatable, ValidationContext ctx) {
    Optional<KeyValuePairType> connectionsProperty = getObjectProperty(validatable.getElement(), "connections");

    // Absence is not an error here; this rule does not check whether connections is required.
    if (connectionsProperty.isEmpty()) {
      return;
    }

    if (connectionsProperty.get().getValue() instanceof ObjectType connectionsObject) {
      // Ensure no two connections have the same authenticationType
      Set<String> seenAuthTypes = new HashSet<>();
      for (KeyValuePairType connectionEntry : connectionsObject.getProperties()) {
        // Stays null when the entry has no authenticationType object, or when its type is not a
        // string with a literal value; such entries never take part in the duplicate check.
        String authenticationType = null;

        Optional<DWType> authenticationTypeProp = getObjectPropertyType(connectionEntry.getValue(), "authenticationType");
        // The authenticationType value may be a reference, so it is resolved before the object
        // test.
        if (authenticationTypeProp.isPresent() && resolveReferenceType(authenticationTypeProp.get()) instanceof ObjectType authObj) {
          Optional<DWType> typeProp = getObjectPropertyType(authObj, "type");
          if (typeProp.isPresent() && typeProp.get() instanceof StringType stringType && stringType.getValue().isPresent()) {
            authenticationType = stringType.getValue().get();
          }
        }

        // Set.add returns false on a repeat, e.g. two entries both typed 'basic' fail on the
        // second one. The early return means that once a duplicate is found, no connection is
        // queued at all.
        if (authenticationType != null && !seenAuthTypes.add(authenticationType)) {
          ctx.addError(connectionsProperty.get().getLocation(),
              "Property 'connections' contains multiple connections with the same authenticationType: " + authenticationType,
              "connector");
          return;
        }
      }


      // Reached only when there are no duplicates, so each entry is queued once, named by its key.
      for (KeyValuePairType keyValuePairType : connectionsObject.getProperties()) {
        String name = getKey(keyValuePairType);

        // Resolving the reference lets the connection rules see the underlying type instead of the
        // reference.
        DWType weaveType = resolveReferenceType(keyValuePairType.getValue());

        ctx.queue(ctx.validatable(weaveType).withType(CONNECTION).withName(name).build());
      }
    } else {
      // The error shows the value's toString, so the message carries the actual type that was
      // found.
      ctx.addError(connectionsProperty.get().getLocation(), "Invalid type for property 'connections'. Expected: Object; Actual: " + connectionsProperty.get().getValue().toString(), "connector");
    }
  }

}
