/*
 * Validates a connection definition. The type, once any intersection is resolved, must be an
 * object with a connect field whose value is a function taking exactly one parameter. That
 * parameter's type is wrapped as an input Message and queued as an INPUT validatable, so message
 * validation continues from there. Each failure records one "connector" error and queues nothing.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.ts.WeaveType;

public class ConnectionRule
        extends Rule<DWType> {

    public ConnectionRule() {
        super(DWType.class, ValidatableType.CONNECTION);
    }

    @Override
    protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {

        DWType weaveType = validatable.getElement();

        Location connectionLocation = weaveType.getLocation();

        // The cast assumes the element is also a WeaveType. Resolving the intersection first lets
        // an intersection-typed connection still match ObjectType and be searched for connect.
        if (WeaveTypeSimplifier.resolveIntersection((WeaveType) weaveType) instanceof ObjectType objectType) {
            Optional<KeyValuePairType> maybe = DWTypeUtils.getFieldByName(objectType, "connect");
            maybe.ifPresentOrElse(ex -> validateConnectFunction(ctx, ex),
                                  () -> ctx
                                          .addError(objectType.getLocation(),
                                                    "Missing connect property in connection definition",
                                                    "connector"));
        } else {
            // When the validatable has no name, orElse(null) makes the message read "connection
            // 'null'".
            ctx.addError(connectionLocation, "Invalid type for connection '" + validatable.getName().orElse(null) + "'. "
                    + "Expected: Connection " + "Actual: " + weaveType,
                         "connector");
        }
    }

    /**
     * Only the parameter count and the first parameter's type are used; the function's return type
     * is not examined.
     */
    private void validateConnectFunction(final ValidationContext ctx, final KeyValuePairType connect) {

        DWType connectType = connect.getValue();

        if (connectType instanceof FunctionType functionType) {
            FunctionType connectFunction = functionType;

            // Exactly one parameter is accepted. For example, a two-parameter connect function
            // gets this error and nothing is queued.
            if (connectFunction.getParameters().length != 1) {
                ctx.addError(connect.getLocation(),
                             "Invalid type for property 'connect'. Expected an connect function but got " + connectType,
                             "connector");
                return;
            }
            DWType inputType = connectFunction.getParameters()[0].getType();

            // The location comes from the parameter type, so problems found in the input point at
            // that parameter.
            ctx.queue(ctx
                    .validatable(Message.input(inputType))
                    .withType(ValidatableType.INPUT)
                    .withLocation(inputType.getLocation())
                    .build());

        } else {
            ctx.addError(connect.getLocation(),
                         "Invalid type for property 'connect'. Expected: Function; Actual: " + connectType,
                         "connector");
        }
    }
}
